/*
 * Holds three custom permission name strings, for download manager access and for sending
 * completed-download intents, as constants that code can refer to by field.
 */
package com.renmevex.client;

public final class Manifest {

    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER = "com.renmevex.client.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.renmevex.client.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.renmevex.client.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
