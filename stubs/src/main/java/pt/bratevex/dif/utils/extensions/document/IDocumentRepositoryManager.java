/* Stand-in for the host framework: stores and reads files. */
package pt.bratevex.dif.utils.extensions.document;

public interface IDocumentRepositoryManager {

    DocumentRepositoryEntry addDocument(DocumentRepositoryEntry entry, boolean overwrite) throws DocumentRepositoryException;

    DocumentRepositoryEntry getDocument(Long id) throws DocumentRepositoryException;
}
