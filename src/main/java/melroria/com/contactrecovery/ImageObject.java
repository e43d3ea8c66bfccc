package melroria.com.contactrecovery;

/**
 * One file on the folder screen and whether it is picked.
 */
public class ImageObject {
    private final String path;
    private boolean check;

    public ImageObject(String path, boolean check) {
        this.path = path;
        this.check = check;
    }

    public String getPath() {
        return path;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
