/*
 * Lets every join request through with code 2 and user id 1, ignoring the request and clearing the
 * message.
 */
package com.pridanix.server.user.authorizer;

import com.pridanix.core.api.session.JoinRequest;
import com.pridanix.core.api.session.JoinResponse;

public class SimpleUserAuthorizer implements UserAuthorizer {

    @Override
    public void authorize (JoinRequest request, JoinResponse response) {
        response.code = 2;
        response.userId = 1;
        response.message = null;
    }
}
