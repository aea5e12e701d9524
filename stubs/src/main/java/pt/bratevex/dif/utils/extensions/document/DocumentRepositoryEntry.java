/* Stand-in for the host framework: a file in the document repository. */
package pt.bratevex.dif.utils.extensions.document;

import java.io.Serializable;

public class DocumentRepositoryEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String mimeType;
    private byte[] bytes;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
