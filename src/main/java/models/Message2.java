/*
 * Fields for one message, as carried by MessagesResponse and SendMessageResponse; the int flags
 * are turned into booleans only by isHidden and isDeleted, which test for exactly 1.
 */
package models;

/**
 * One chat message. type: 1 text, 2 image, 3 location. senderType 1 is a message of the user,
 * anything else one of the partner.
 */
public class Message2 {
    public int messageId;
    public int type;
    public int senderType;
    public String text;
    public String imagePath;
    public String imageFileName;
    public String sendTime;
    public int readCount;
    public int sentFlag;
    public int deliveredFlag;
    public int openedFlag;
    public int failedFlag;
    public int hiddenFlag;
    public int deletedFlag;

    /**
     * Hidden by the server until opened; opening sets openedFlag and shows the content.
     */
    public boolean isHidden() {
        // A message already opened (openedFlag other than 0) reads as not hidden even while
        // hiddenFlag stays 1.
        return hiddenFlag == 1 && openedFlag == 0;
    }

    public boolean isDeleted() {
        return deletedFlag == 1;
    }
}
