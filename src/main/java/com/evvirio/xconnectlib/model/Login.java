/*
 * Login request body that the client serializes to JSON. Equality and hashing use only ip, so two
 * logins with the same ip are equal whatever their other fields hold.
 */
package com.evvirio.xconnectlib.model;

public class Login {

    public String ip;
    public String deviceName;
    public String version;
    public String featureSet;
    public String userId;
    public String password;

    public Login() {

    }

    /**
     * The password, user id and feature set are filled into the public fields afterwards.
     */
    public Login(String deviceName, String version) {
        this.deviceName = deviceName;
        this.version = version;
    }

    /**
     * Example: a null ip gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ip == null) ? 0 : ip.hashCode());
        return result;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Login other = (Login) obj;
        if (ip == null) {
            if (other.ip != null) return false;
        } else if (!ip.equals(other.ip)) return false;
        return true;
    }

}
