/*
 * Reads back the formats DataSerializer writes: a count followed by serialized Table objects, or a
 * single serialized Item. Both methods return null instead of throwing on failure.
 */
package com.braberio.box.utils;

import com.braberio.box.models.Item;
import com.braberio.box.models.Table;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class DataDeserializer {
	
	/**
	 * A null stream gives null, and so does any failure partway through, so callers never get a
	 * partly filled list.
	 */
	public static List<Table> deserializeTables(InputStream stream) {
		List<Table> tables = null;
		
		if (stream != null) {
			try {				
				DataInputStream dis = new DataInputStream(stream);
				ObjectInputStream ois = new ObjectInputStream(dis);
				// The ObjectInputStream constructor has already consumed the object-stream header,
				// so the two-byte count is read next from the raw stream; this order must match
				// the writer.
				int size = dis.readShort();
				tables = new ArrayList<Table>();
				for (int i = 0; i < size; i ++){
					tables.add((Table)ois.readObject());
				}
			} catch(Exception ex) {
				if (tables != null)
					tables.clear();
				
				tables = null;
			}
		}
		
		return tables;
	}
	
	public static Item deserializeItem(byte[] buffer) {
		Item item = null;
		ObjectInputStream ois = null;
		
		// A null or empty buffer gives null without creating a stream.
		if ((buffer != null) && (buffer.length != 0)) {
			try {
				ois = new ObjectInputStream(new ByteArrayInputStream(buffer));
				item = (Item) ois.readObject();
				
			} catch(Exception ex) {
				item = null;
			}
		}
		
		return item;
	}

}
