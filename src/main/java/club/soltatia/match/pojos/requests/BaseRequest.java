/*
 * Holds the user id, page number and hash that every request subclass reads directly; paging
 * starts at 1 and the hash at an empty string.
 */
package club.soltatia.match.pojos.requests;

abstract class BaseRequest {
    int userId;
    int pageNum = 1;
    String hash = "";

    public int getPageNum() {
        return this.pageNum;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setHash(final String hash) {
        this.hash = hash;
    }

    public void setPageNum(final int pageNum) {
        this.pageNum = pageNum;
    }

    public void setUserId(final int userId) {
        this.userId = userId;
    }
}
