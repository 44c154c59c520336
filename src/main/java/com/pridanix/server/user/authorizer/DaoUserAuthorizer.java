/*
 * Decides whether a join request may enter by matching its token against the stored users and
 * filling the response with a code, a user id and sometimes a message. Each call opens the user
 * store under S.directoryData and stops at the first user whose token matches. Players and
 * moderators get code 2 with their id, while pending, banned or unknown roles get code 3, the
 * unauthorized id and a message. An unmatched token becomes a new player when auto-creation is on,
 * and any exception inside the try gives code 4.
 */
package com.pridanix.server.user.authorizer;

import com.pridanix.core.api.session.JoinRequest;
import com.pridanix.core.api.session.JoinResponse;
import com.pridanix.core.types.Constants;
import com.pridanix.server.S;
import com.pridanix.server.user.User;
import com.pridanix.server.user.UserDao;

import java.util.List;

public class DaoUserAuthorizer implements UserAuthorizer {

    /**
     * When true, an unmatched token is stored as a new player instead of being rejected; the
     * no-argument constructor leaves it off.
     */
    private final boolean autoCreateUsers;

    public DaoUserAuthorizer(boolean autoCreateUsers) {
        this.autoCreateUsers = autoCreateUsers;
    }

    public DaoUserAuthorizer() {
        this(false);
    }

    @Override
    public void authorize (JoinRequest request, JoinResponse response) {
        try {
            UserDao dao = UserDao.create(S.directoryData);
            dao.open();
            List<User> list = dao.listAll();

            boolean userFound = false;
            for (User u : list) {
                if (!u.token.equals(request.token)) {
                    continue;
                }
                if (u.role == User.ROLE_PENDING) {
                    response.code = 3;
                    response.userId = Constants.UNAUTHORIZED_ID;
                    response.message = Constants.MSG_ROLE_PENDING;

                } else if (u.role == User.ROLE_BANNED) {
                    response.code = 3;
                    response.userId = Constants.UNAUTHORIZED_ID;
                    response.message = Constants.MSG_BANNED;
                } else if (u.role == User.ROLE_MODERATOR) {
                    response.code = 2;
                    response.userId = u.id;
                } else if (u.role == User.ROLE_PLAYER) {

                    response.code = 2;
                    response.userId = u.id;
                } else {
                    response.code = 3;
                    response.userId = Constants.UNAUTHORIZED_ID;
                    response.message = Constants.MSG_INVALID_ROLE;
                }
                userFound = true;
                break;
            }

            if (!userFound) {
                if (autoCreateUsers) {
                    User u = new User();

                    // nextId scans the list again, so the new user gets one past the highest
                    // stored id, e.g. 8 when the top id is 7.
                    u.id = dao.nextId();
                    u.role = User.ROLE_PLAYER;
                    u.token = request.token;

                    dao.add(u);
                    dao.save();

                    response.code = 2;
                    response.userId = u.id;
                } else {
                    response.userId = Constants.UNAUTHORIZED_ID;
                    response.code = 3;
                    response.message = Constants.MSG_INVALID_USER;
                }
            }

            dao.close();

        } catch (Exception e) {
            response.userId = Constants.UNAUTHORIZED_ID;
            response.code = 4;
            response.message = Constants.MSG_UNABLE_TO_READ_USERS;
        }
    }
}
