/*
 * Standalone entry point that only prints a fixed string to standard output.
 */
package com.belreza;

public class temp {
	 
	
	
	public static void main(String[] args) {

		System.out.println("Dsadqwd");
	      
	}
	
	
}
