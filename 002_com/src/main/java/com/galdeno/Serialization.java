package com.galdeno;

import com.tool.info.AllData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class Serialization {

	public static void main(String[] args) throws IOException {
		Serialization s = new Serialization();

		setSerialization(s, "Mbox");

	}

	/**
	 * Writes the object with Java serialization to tmpdir/<messageboxtitle>/<fileName>.txt. This
	 * replaces any earlier file of that name, and the content is a binary stream, not text.
	 */
	public static void setSerialization(Object object, String fileName) throws IOException {
		String path = System.getProperty("java.io.tmpdir") + File.separator + AllData.messageboxtitle;
		System.out.println(path);
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		File objectFile = new File(file.getAbsoluteFile() + File.separator + fileName + ".txt");
		FileOutputStream fos = new FileOutputStream(objectFile);
		ObjectOutput oos = new ObjectOutputStream(fos);
		oos.writeObject(object);
		oos.close();
		fos.close();
	}

}
