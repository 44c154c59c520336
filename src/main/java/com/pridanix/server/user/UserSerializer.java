/*
 * Converts a User to and from a message stream for the Dao, writing id, token and role in that
 * order, which readContent must mirror field for field.
 */
package com.pridanix.server.user;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class UserSerializer extends Serializer<User> {

    @Override
    public int size() {
        return 0;
    }

    @Override
    public User alloc() {
        return new User();
    }

    @Override
    public void free(User data) {

    }

    @Override
    protected void writeContent(User data, MessageOutputStream out) throws IOException {
        out.writeInt(data.id);
        out.writeUTF(data.token);
        out.writeInt(data.role);
    }

    /**
     * The version argument is not read, so every stored record is expected to hold the same three
     * fields.
     */
    @Override
    protected void readContent(User data, MessageInputStream in, int version) throws IOException {
        data.id = in.readInt();
        data.token = in.readUTF();
        data.role = in.readInt();
    }
}
