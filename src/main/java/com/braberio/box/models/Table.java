/*
 * A titled table of groups, serialized by hand like Group: the id and title, a short count, then
 * each Group as a nested object that writes its own items.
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
 * 一个分类表，包含若干分组
 */
public class Table implements Serializable {

	public int id;

	public String title;

	public List<Group> groups;

	/**
	 * A null title is stored back as "" before writeUTF. A null groups list is written as count 0
	 * and read back as an empty list.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		DataOutputStream dos = new DataOutputStream(out);
		dos.writeInt(id);

		if (title == null) {
			title = "";
		}

		dos.writeUTF(title);

		if (groups == null) {
			dos.writeShort(0);
		} else {
			dos.writeShort(groups.size());

			for (Group group : groups) {
				out.writeObject(group);
			}
		}
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		DataInputStream dis = new DataInputStream(in);

		id = dis.readInt();

		title = dis.readUTF();

		int length = dis.readShort();

		groups = new ArrayList<Group>();
		if (length > 0) {
	
			for (int i = 0; i < length; i++) {
				groups.add((Group) in.readObject());
			}
		}
	}
}
