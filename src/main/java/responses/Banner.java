/*
 * A pair of strings shared by the list answers and Profile.
 */
package responses;

/**
 * Banner shown on list and profile screens: an image name under the images URL and the link it
 * opens.
 */
public class Banner {
    public String imageName;
    public String linkUrl;
}
