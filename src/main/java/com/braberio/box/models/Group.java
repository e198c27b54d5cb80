/*
 * A named group of items with custom serialization. The id, name and icon go out through a
 * DataOutputStream, then a short count, then each Item as a nested object, and readObject reads
 * them back in the same order.
 */
package com.braberio.box.models;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个分组
 */
public class Group implements Serializable {

	public int id;

	public String name;

	public String icon;

	public List<Item> items;

	/**
	 * A null name or icon is replaced with "" on this object itself before writing, so after
	 * serialization those fields are never null.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		DataOutputStream dos = new DataOutputStream(out);
		dos.writeInt(id);

		if (name == null) {
			name = "";
		}

		if (icon == null) {
			icon = "";
		}

		dos.writeUTF(name);

		dos.writeUTF(icon);

		if (items == null) {
			dos.writeShort(0);
		} else {
			dos.writeShort(items.size());

			for (Item item : items) {
				out.writeObject(item);
			}
		}
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		DataInputStream dis = new DataInputStream(in);

		id = dis.readInt();

		name = dis.readUTF();

		icon = dis.readUTF();

		// The count is a 16-bit short that is read back signed, so only lists of up to 32767 items
		// round-trip. A null list comes back as an empty one.
		int length = dis.readShort();

		items = new ArrayList<Item>();
		if (length > 0) {

			for (int i = 0; i < length; i++) {
				items.add((Item) in.readObject());
			}
		}
	}
}
