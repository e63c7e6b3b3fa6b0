package com.fr.base.fservice;

/**
 * Result returned by doAuthenticate; callers check success().
 */
public interface AuthenticateResultProvider {

    /**
    * @return success when authentication is successful.
    */
    public boolean success();
}
