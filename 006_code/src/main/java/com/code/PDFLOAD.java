/*
 * Declares an empty class with no fields and no methods.
 */
package com.code;

public class PDFLOAD
{
}
