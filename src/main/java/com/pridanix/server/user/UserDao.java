/*
 * Stores users in a users.data file below a base directory; find and nextId each scan the whole
 * listAll result, so their cost grows with the user count.
 */
package com.pridanix.server.user;

import fabrica.ge.Ge;
import fabrica.ge.data.Dao;
import fabrica.ge.files.File;

import java.util.List;

public class UserDao extends Dao<User> {

    private UserDao(File file, UserSerializer s) {
        super(file, s);
    }

    public static UserDao create(String baseDir) {
        return new UserDao(Ge.files.external(baseDir + "users.data"), new UserSerializer());
    }

    public User find(String token) {
        List<User> list = listAll();
        for (User u : list) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Returns one past the largest stored id, which is 1 when the store is empty; ids 3 and 7 give
     * 8.
     */
    public int nextId () {
        int id = 0;

        List<User> list = listAll();
        for (User u : list) {
            if (u.id > id) {
                id = u.id;
            }
        }
        return id + 1;
    }

}
