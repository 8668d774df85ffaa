/*
 * A Gson bean for the meta part of a login reply. Its fields are filled by JSON key name, with the
 * user as a nested object.
 */
package com.weldanex.link.bean;

/**
 * The IM signature and the signed-in user.
 */
public class MetaEntity {
    private String sign;
    private UserEntity user;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    /**
     * Static, so Gson can construct it without an enclosing MetaEntity instance.
     */
    public static class UserEntity {
        private String phone;
        private String avatar;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
