package com.belreza;

import com.microsoft.graph.models.MailFolder;
import com.microsoft.graph.requests.GraphServiceClient;
import com.microsoft.graph.requests.MailFolderCollectionPage;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Creates a tree structure of mail folders, one level at a time.
 */
public class GraphFolderManager {

    private final GraphServiceClient<Request> graphClient;

    // Key: "email:FullPath" -> Value: Folder ID
    private final Map<String, String> folderCache = new HashMap<>();

    public GraphFolderManager(GraphServiceClient<okhttp3.Request> graphClient2) {
        this.graphClient = graphClient2;
    }

    /**
     * Public API: Parses a full path (e.g. "Parent/Child") and ensures it exists.
     * Builds the hierarchy from Root down to the target.
     */
    public String createFolderHierarchy(String userEmail, String fullPath) {
        // 1. Start at Root
        String currentParentId = "msgfolderroot"; 

        // 2. Split path into parts: ["Automated", "Priority", "Transaction"]
        String[] folders = fullPath.split("/");

        // 3. Build path step-by-step
        StringBuilder currentPathBuilder = new StringBuilder();

        // Each resolved ID becomes the parent of the next level. For "A/B", A is looked up under
        // msgfolderroot and B under A. A leading or doubled "/" yields an empty name that is
        // requested as a folder too.
        for (String folderName : folders) {
            // Update the "Key" for caching so we know exactly where we are in the tree
            if (currentPathBuilder.length() > 0) {
                currentPathBuilder.append("/");
            }
            currentPathBuilder.append(folderName);
            // The key holds the whole path rather than the bare name, so "Inbox/Reports" and
            // "Archive/Reports" stay separate.
            String currentPath = currentPathBuilder.toString();

            // 4. Get or Create this specific step
            currentParentId = getOrCreateChildFolder(userEmail, currentParentId, folderName, currentPath);

            // If a folder fails to resolve, stop here
            if (currentParentId == null) {
                System.err.println("❌ Failed to resolve folder: " + folderName);
                // Levels resolved before the failure stay created and cached.
                return null;
            }
        }

        // Return the ID of the final folder (the deepest level)
        return currentParentId;
    }

    /**
     * Helper: Checks if a specific folder exists under a specific parent. If not, creates it.
     */
    private String getOrCreateChildFolder(String userEmail, String parentId, String folderName, String fullPathKey) {
        // Entries are never evicted, so a folder deleted after caching still returns its old ID.
        String cacheKey = userEmail + ":" + fullPathKey;

        // Check Cache First
        if (folderCache.containsKey(cacheKey)) {
            System.out.println("✅ Cache Hit: " + folderName);
            return folderCache.get(cacheKey);
        }

        // Check Graph
        try {
            // Single quotes are doubled to stay inside the OData string literal, so "Bob's" is
            // sent as 'Bob''s'.
            MailFolderCollectionPage children = graphClient.users(userEmail).mailFolders(parentId).childFolders()
                .buildRequest()
                .filter("displayName eq '" + folderName.replace("'", "''") + "'") 
                .get();

            // Only the first match on the first page is used.
            if (children.getCurrentPage().size() > 0) {
                // Found it!
                String existingId = children.getCurrentPage().get(0).id;
                folderCache.put(cacheKey, existingId);
                System.out.println("found existing: " + folderName);
                return existingId;
            }
        } catch (Exception e) {
            // A failed lookup still leads to a create request.
            System.err.println("⚠️ Error checking existence: " + e.getMessage());
            // Proceed to create attempt if check fails
        }

        // Create If Missing
        try {
            MailFolder newFolder = new MailFolder();
            newFolder.displayName = folderName;

            MailFolder created = graphClient.users(userEmail).mailFolders(parentId).childFolders()
                .buildRequest()
                .post(newFolder);

            System.out.println("🆕 Created Folder: " + folderName);
            // Only successes are cached, so after a null the same path is retried on the next
            // call.
            folderCache.put(cacheKey, created.id);
            return created.id;
        } catch (Exception e) {
            System.err.println("❌ Error creating folder '" + folderName + "': " + e.getMessage());
            return null;
        }
    }
}
