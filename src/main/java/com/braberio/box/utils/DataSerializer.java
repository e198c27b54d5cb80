/*
 * Writes tables, or a single item, to byte arrays with Java object serialization. For tables the
 * layout is the object-stream header, then a two-byte count written straight to the underlying
 * stream, then each table; DataDeserializer reads the same order.
 */
package com.braberio.box.utils;

import com.braberio.box.models.Item;
import com.braberio.box.models.Table;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class DataSerializer {
	
	/**
	 * One shared zero-length array is returned for failures and for a null item.
	 */
	private static final byte[] empty = new byte[0];
	
	public static byte[] serializeTables(List<Table> tables) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(dos);
			if (tables == null)
				dos.writeShort(0);
			else
			{
				// The count is stored as a short, so it only reads back correctly for up to 32767
				// tables.
				dos.writeShort(tables.size());
				for (Table t: tables)
					oos.writeObject(t);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return empty;
		}
		
		return baos.toByteArray();
	}
	
	public static byte[] serializeItem(Item item) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(dos);
			// A null item yields the empty array, which deserializeItem maps back to null.
			if (item == null)
				return empty;
					
			oos.writeObject(item);
			
		}
		catch (Exception e)
		{
			// A failure is only printed; the bytes written so far are still returned.
			e.printStackTrace();
		}
		
		return baos.toByteArray();
	}
}
