/*
 * Holds a helper that turns an Aspose DateTime into bytes.
 */
package com.util;

import com.aspose.email.system.DateTime;

public interface MapiMessageUtils {

	// Converts the date to its FILETIME value as 8 little-endian bytes
	public static byte[] convertDateTime(DateTime dateTime)
	{
		long fileTime = dateTime.toFileTime();
        byte[] d = new byte[8];

        // Each mask and shift, then the byte cast, keeps bits 8k to 8k+7 in d[k]. For example,
        // fileTime 0x0102 gives d[0]=0x02, d[1]=0x01 and zeros elsewhere.
        d[0] = (byte) (fileTime & 0xff);
        d[1] = (byte) ((fileTime & 0xff00) >> 8);
        d[2] = (byte) ((fileTime & 0xff0000) >> 16);
        d[3] = (byte) ((fileTime & 0xff000000L) >> 24);
        d[4] = (byte) ((fileTime & 0xff00000000L) >> 32);
        d[5] = (byte) ((fileTime & 0xff0000000000L) >> 40);
        d[6] = (byte) ((fileTime & 0xff000000000000L) >> 48);
        // >> on a long is arithmetic, but the byte cast keeps only the low 8 bits, so d[7] is the
        // top byte even for a negative value.
        d[7] = (byte) ((fileTime & 0xff00000000000000L) >> 56);
        return d;
	}

	
	
}
