// Stands in for the backend's line area: bus lines, line search, custom and vote lines, trips and stations (handlers come with their issue).
package com.sysabex.pony.server;

final class LineApi {

    static void register(BackendServer s) {
        // One line per endpoint: s.on(URLConstant.X, LineApi::handler);
    }
}
