/* Stand-in for the host framework: failure reading consent (RGPD) information. */
package pt.bratevex.dif.rgpd.api.exceptions;

public class RGPDException extends Exception {

    private static final long serialVersionUID = 1L;

    public RGPDException() {
        super();
    }

    public RGPDException(String message) {
        super(message);
    }

    public RGPDException(Throwable cause) {
        super(cause);
    }

    public RGPDException(String message, Throwable cause) {
        super(message, cause);
    }
}
