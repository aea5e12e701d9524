/* Stand-in for the host framework: presentation settings. */
package pt.bratevex.dif.presentation.config;

public class PresentationConfiguration {

    private static final PresentationConfiguration INSTANCE = new PresentationConfiguration();

    public static PresentationConfiguration getInstance() {
        return INSTANCE;
    }

    /** Maximum size of an uploaded document, in bytes (system property dif.maxDocumentSize). */
    public Long getMaxDocumentSize() {
        return Long.getLong("dif.maxDocumentSize", 10L * 1024 * 1024);
    }
}
