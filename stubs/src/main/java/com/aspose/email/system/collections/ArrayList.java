// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// The library's list type: a java.util.ArrayList.
package com.aspose.email.system.collections;

public class ArrayList<E> extends java.util.ArrayList<E> {
}
