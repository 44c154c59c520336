/*
 * Contract for filling a join response in place from a join request.
 */
package com.pridanix.server.user.authorizer;

import com.pridanix.core.api.session.JoinRequest;
import com.pridanix.core.api.session.JoinResponse;

public interface UserAuthorizer {

    void authorize(JoinRequest request, JoinResponse response);
}
