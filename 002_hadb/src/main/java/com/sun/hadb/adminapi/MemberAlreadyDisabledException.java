/*
 * Exception that puts the host name of an already disabled member into its message and keeps that
 * name for getHostName, under the MEMBER_ALREADY_DISABLED code.
 */
package com.sun.hadb.adminapi;

/**
 * Thrown when a member is already disabled.
 */
public class MemberAlreadyDisabledException extends AdminApiException {

        public MemberAlreadyDisabledException(String hostName) {
            super(MEMBER_ALREADY_DISABLED,
                "Member already disabled:" + hostName);
            this.hostName = hostName;
        }

        public String getHostName() {
            return hostName;
        }

        private final String hostName;
    
        static final long serialVersionUID = -829451367379715373L;
}
