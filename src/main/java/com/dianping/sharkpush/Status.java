package com.dianping.sharkpush;

/**
 * Where a pushed command stands with the push server: waiting to be (un)registered, on its way,
 * done, or failed (a failed one is sent again at the next login).
 */
enum Status {
    WAIT_REGISTER,
    REGISTERING,
    REGISTER_SUCCESS,
    REGISTER_FAILED,
    WAIT_UNREGISTER,
    UNREGISTERING,
    UNREGISTER_FAILED
}
