/* Stand-in for the host framework: files kept under <data folder>/documents. */
package pt.bratevex.dif.utils.extensions.document;

public class DocumentRepositoryManagerImpl implements IDocumentRepositoryManager {

    public DocumentRepositoryEntry addDocument(DocumentRepositoryEntry entry, boolean overwrite) throws DocumentRepositoryException {
        throw new UnsupportedOperationException("TODO");
    }

    public DocumentRepositoryEntry getDocument(Long id) throws DocumentRepositoryException {
        throw new UnsupportedOperationException("TODO");
    }
}
