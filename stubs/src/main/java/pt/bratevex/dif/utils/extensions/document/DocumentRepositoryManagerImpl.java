/* Stand-in for the host framework: files kept under <data folder>/documents, each as <id>.properties (name, mime type) and <id>.bin (bytes). */
package pt.bratevex.dif.utils.extensions.document;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import pt.bratevex.dif.utils.HostFolders;

public class DocumentRepositoryManagerImpl implements IDocumentRepositoryManager {

    private static File folder() {
        return new File(HostFolders.getDataFolder(), "documents");
    }

    /** Stores the file under a new id (under its own id when it has one and overwrite is set) and returns it with that id. */
    public synchronized DocumentRepositoryEntry addDocument(DocumentRepositoryEntry entry, boolean overwrite)
            throws DocumentRepositoryException {
        File folder = folder();
        Long id = entry.getId();
        if (id == null || !overwrite) {
            id = 0L;
            String[] names = folder.list();
            for (String name : names == null ? new String[0] : names) {
                if (name.endsWith(".properties")) {
                    id = Math.max(id, Long.parseLong(name.substring(0, name.length() - ".properties".length())));
                }
            }
            id++;
        }
        Properties properties = new Properties();
        properties.setProperty("name", entry.getName() == null ? "" : entry.getName());
        properties.setProperty("mimeType", entry.getMimeType() == null ? "" : entry.getMimeType());
        try {
            Files.createDirectories(folder.toPath());
            Files.write(new File(folder, id + ".bin").toPath(), entry.getBytes() == null ? new byte[0] : entry.getBytes());
            try (Writer writer = Files.newBufferedWriter(new File(folder, id + ".properties").toPath(), StandardCharsets.UTF_8)) {
                properties.store(writer, null);
            }
        } catch (IOException e) {
            throw new DocumentRepositoryException(e);
        }
        entry.setId(id);
        return entry;
    }

    /** The stored file, or null when no document has that id. */
    public DocumentRepositoryEntry getDocument(Long id) throws DocumentRepositoryException {
        File propertiesFile = new File(folder(), id + ".properties");
        if (id == null || !propertiesFile.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        DocumentRepositoryEntry entry = new DocumentRepositoryEntry();
        try (Reader reader = Files.newBufferedReader(propertiesFile.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
            entry.setBytes(Files.readAllBytes(new File(folder(), id + ".bin").toPath()));
        } catch (IOException e) {
            throw new DocumentRepositoryException(e);
        }
        entry.setId(id);
        entry.setName(properties.getProperty("name"));
        entry.setMimeType(properties.getProperty("mimeType"));
        return entry;
    }
}
