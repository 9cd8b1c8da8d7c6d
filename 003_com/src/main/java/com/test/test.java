/*
 * Prints a sample string with every double quote swapped for a single quote.
 */
package com.test;

public class test {

    public static void main(String[] args) throws Exception {

        System.out.println("\"Johnd\"hsdbhsd".replace("\"", "'"));


    }
}
