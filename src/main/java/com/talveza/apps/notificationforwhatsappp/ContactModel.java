package com.talveza.apps.notificationforwhatsappp;

/**
 * One WhatsApp contact and its switches, stored with Gson. A false flag means the service acts on
 * that kind of message from the contact.
 */
public class ContactModel {
    private String name;
    private String contactId;
    private String phone;
    private boolean notImage;
    private boolean notSound;
    private boolean notMessage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isNotImage() {
        return notImage;
    }

    public void setNotImage(boolean notImage) {
        this.notImage = notImage;
    }

    public boolean isNotSound() {
        return notSound;
    }

    public void setNotSound(boolean notSound) {
        this.notSound = notSound;
    }

    public boolean isNotMessage() {
        return notMessage;
    }

    public void setNotMessage(boolean notMessage) {
        this.notMessage = notMessage;
    }
}
