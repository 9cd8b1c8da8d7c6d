/*
 * Prints a sample string after replacing every backslash in it with an underscore.
 */
package com.code;

public class Test {

	
	public static void main(String[] args) throws Exception 
	{
		
		String var = "rob\\v\\erta";
		System.out.println(var.replace("\\", "_"));

	}

	

}
