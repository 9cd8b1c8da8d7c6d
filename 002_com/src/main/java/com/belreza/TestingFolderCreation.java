/*
 * Creates nested Outlook mail folders through the Microsoft Graph client: first a top-level folder
 * named after the current timestamp, then subfolders beneath it. main sets imapFolderPath, calls
 * login to build the shared graphClient, and then calls createMailFolderForUserCustom followed by
 * createMailFolderForUser. That order matters because the second method looks up the parent id
 * that the first one cached. Both creators walk a slash-separated path one segment at a time,
 * reuse ids from the shared folderIdCache keyed by user and path, sanitize each display name, and
 * return the deepest folder id or null on any failure.
 */
package com.belreza;

import app.LoginGsuiteUserTable;

import com.BrineRix.AccessTokenServiceSource;
import com.main.MainFrame;
import com.microsoft.graph.http.GraphServiceException;
import com.microsoft.graph.models.MailFolder;
import com.microsoft.graph.requests.GraphServiceClient;
import com.tool.info.AllData;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import okhttp3.Request;

public class TestingFolderCreation {
	/**
	 * Shared client set by login and passed into both creators by main; it stays null if building
	 * the client in login throws.
	 */
	public static GraphServiceClient<Request> graphClient = null;
	
	/**
	 * Timestamp name of the top-level folder, set by main before any creator runs.
	 * createMailFolderForUser builds its parent cache key from it, so the folder must already be
	 * cached under the same user.
	 */
	public static String imapFolderPath;
	/**
	 * Holds the id returned by the latest creator call in main; it is null when that call failed.
	 */
	private static String foldForOffice;
	/**
	 * Maps keys of the form userId/path to Graph folder ids. The access-ordered LinkedHashMap
	 * makes it a least-recently-used cache: each get or put moves an entry to the end, and
	 * removeEldestEntry drops the least recently touched entry once the 50000 limit is passed.
	 */
	public static Map<String, String> folderIdCache = Collections.synchronizedMap(new LinkedHashMap<String, String>(50000, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            // Runs after every insertion; returning true evicts exactly one entry, so the size
            // never settles above 50000.
            return size() > 50000; 
        }
    }); 
	
	public static void main(String[] args) {
		
		Calendar cal = Calendar.getInstance();
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yy HH-mm-ss");
		// The pattern has no slash, dot or @, so the name always forms a single path segment that
		// sanitizing leaves unchanged.
		imapFolderPath = dateFormat.format(cal.getTime());
		
		login();
		// Creates the timestamp folder at the mailbox root and caches its id under
		// userId/timestamp, which is the exact key createMailFolderForUser reads next.
		foldForOffice = TestingFolderCreation.createMailFolderForUserCustom(graphClient, "test.user@tenant.example", imapFolderPath, true);
		
		// Creates folder A inside the timestamp folder; if the previous call returned null and
		// cached nothing, this call finds no parent and also returns null.
		foldForOffice = TestingFolderCreation.createMailFolderForUser(graphClient, "test.user@tenant.example", "A", true);
		// Stores the child id under the bare timestamp key, which contains no slash and so differs
		// from every userId-prefixed key the creators build.
		folderIdCache.put( imapFolderPath, foldForOffice);
	}
	
	
	
	/**
	 * Acquires a token interactively for a fixed account, builds graphClient from it and probes
	 * the mailbox with a one-item folder list. LoginGsuiteUserTable.changePanel_3 is cleared only
	 * when both the build and the probe succeed. Failures are caught here and never reach the
	 * caller, and a non-null graphClient does not show that the probe passed.
	 */
	public static void login() {
		
		
			String userName="test.user@tenant.example";
			AccessTokenServiceSource auth = new AccessTokenServiceSource(userName);
			String token = null;
			try {
				// If interactive sign-in throws, token is left null and the next block still
				// passes that null to getGraphClient.
				token = auth.acquireTokenInteractively();
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				token = null;
			}
	
			auth.getUserName();
			
			
			try {
				 graphClient = AccessTokenServiceSource.getGraphClient(token);
				 // Proves the token works by listing at most one folder of the signed-in mailbox;
				 // the result is discarded.
				 graphClient.me().mailFolders().buildRequest().top(1).get();
				
				LoginGsuiteUserTable.changePanel_3 = false;

			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				
			}

		
			
			
	}
	
	/**
	 * Creates each segment of a slash-separated path under the mailbox root and returns the id of
	 * the last segment. The call ends with an information dialog and null if the full path key is
	 * already cached, or if any segment matches an existing sibling on the server. With isAppAuth
	 * true, requests go to client.me(); otherwise they go to client.users(userId). Example: path
	 * X/Y with nothing cached lists the root folders, creates X, caches userId/X, lists X's
	 * children, creates Y, caches userId/X/Y and returns Y's id.
	 */
	public static String createMailFolderForUserCustom(GraphServiceClient<Request> client, String userId, String path, boolean isAppAuth) {

	    System.out.println("==================================================");
	    System.out.println("▶ createMailFolderForUserCustom START");
	    System.out.println("userId        : " + userId);
	    System.out.println("path          : " + path);
	    System.out.println("isAppAuth     : " + isAppAuth);
	    System.out.println("client is null: " + (client == null));

	    try {
	        /* ==============================
	           ROOT CACHE CHECK
	           Cache KEY FORMAT:
	           <userId>/<folderPath>
	           ============================== */

	        String cacheKeyPrefix = userId + "/";
	        System.out.println("cacheKeyPrefix: " + cacheKeyPrefix);

	        // For a single-segment path this key equals the first key the loop would build, so
	        // such a path is rejected here before the loop could treat it as a reusable hit.
	        String cacheLookupKey = cacheKeyPrefix + path;
	        System.out.println("cacheLookupKey: " + cacheLookupKey);
	        System.out.println("cache contains lookup key?: " + folderIdCache.containsKey(cacheLookupKey));

	        // A hit means the full path was already recorded in this process, so the call stops
	        // without contacting the server.
	        if (folderIdCache.containsKey(cacheLookupKey)) {
	            System.out.println("❌ Cache HIT at ROOT level → returning null");

	            JOptionPane.showMessageDialog(
	                null,
	                "A folder with the name \"" + path + "\" already exists.",
	                AllData.messageboxtitle,
	                JOptionPane.INFORMATION_MESSAGE,
	                new ImageIcon(MainFrame.class.getResource("/information.png"))
	            );
	            return null;
	        }

	        /* ==============================
	           SPLIT PATH
	           ============================== */

	        String[] folderNames = path.split(Pattern.quote("/"));
	        // Splitting on a quoted slash drops trailing empty segments: X/Y/ gives X and Y, a
	        // leading slash gives an empty first segment, and an empty path gives one empty
	        // segment. Empty names are later sanitized to Folder.
	        System.out.println("folderNames.length = " + folderNames.length);

	        for (int i = 0; i < folderNames.length; i++) {
	            System.out.println("folderNames[" + i + "] = '" + folderNames[i] + "'");
	        }

	        /* ==============================
	           CREATE PATH WALK
	           ============================== */

	        String currentParentFolderId = null;   // null = root
	        // Grows segment by segment so each cache key names the path from the root down to the
	        // current folder, for example X, then X/Y.
	        StringBuilder fullPath = new StringBuilder();

	        for (String folderName : folderNames) {

	            System.out.println("----------------------------------------------");
	            System.out.println("Processing folderName: '" + folderName + "'");
	            System.out.println("currentParentFolderId BEFORE: " + currentParentFolderId);

	            // Build full path for cache
	            if (fullPath.length() > 0) {
	                // The separator goes only between segments, so no key has a slash right after
	                // the user prefix.
	                fullPath.append("/");
	            }
	            fullPath.append(folderName);

	            String fullPathKey = cacheKeyPrefix + fullPath.toString();

	            System.out.println("fullPath    : " + fullPath);
	            System.out.println("fullPathKey : " + fullPathKey);

	            // ==============================
	            // SUBFOLDER CACHE CHECK
	            // ==============================

	            if (folderIdCache.containsKey(fullPathKey)) {

	                System.out.println("✅ Cache HIT → skipping creation");
	                // The reused id becomes the parent for the next segment. In practice this
	                // happens only for segments before the last, because the full path was checked
	                // above.
	                currentParentFolderId = folderIdCache.get(fullPathKey);

	                System.out.println("cached folderId: " + currentParentFolderId);
	                continue;
	            }

	            try {

	                // ==============================
	                // CHECK SERVER FOR DUPLICATE
	                // ==============================

	                System.out.println("Calling doesFolderExistInParent()");

	                // Fetches only the first page of the parent's children, with retries. A null
	                // result skips the duplicate check and creation goes ahead.
	                List<MailFolder> childFolders =
	                    doesFolderExistInParent(client, userId, currentParentFolderId, isAppAuth);

	                System.out.println("childFolders is null?: " + (childFolders == null));

	                if (childFolders != null) {
	                    System.out.println("childFolders size: " + childFolders.size());

	                    for (MailFolder f : childFolders) {
	                        System.out.println("  → existing folder: '" + f.displayName + "' | id=" + f.id);

	                        // Compares the segment as given, before sanitizing, with each existing
	                        // display name, ignoring case.
	                        if (folderName.equalsIgnoreCase(f.displayName)) {
	                            System.out.println("❌ Folder already exists on SERVER");

	                            JOptionPane.showMessageDialog(
	                                null,
	                                "A folder named \"" + folderName + "\" already exists. in " + userId,
	                                AllData.messageboxtitle,
	                                JOptionPane.INFORMATION_MESSAGE,
	                                new ImageIcon(MainFrame.class.getResource("/information.png"))
	                            );
	                            // A duplicate at any depth aborts the whole walk; folders already
	                            // created for earlier segments stay on the server and in the
	                            // cache.
	                            return null;
	                        }
	                    }
	                }

	                // ==============================
	                // CREATE FOLDER
	                // ==============================

	                System.out.println("Creating MailFolder object");

	                MailFolder mailFolder = new MailFolder();
	                // The cache key was built from the raw segment, so keys keep the original
	                // names while the server receives the cleaned name.
	                String safeFolderName = sanitizeMailFolderName(folderName);
	                mailFolder.displayName = safeFolderName;

	                System.out.println("SANITIZED folder name: " + safeFolderName);
	                

	                System.out.println("mailFolder.displayName = " + mailFolder.displayName);
	                System.out.println("isAppAuth            : " + isAppAuth);
	                System.out.println("currentParentFolderId: " + currentParentFolderId);

	                MailFolder createdFolder;

	                // Four request shapes: the root or a child collection, under either the
	                // signed-in mailbox (isAppAuth true) or the named user (false).
	                if (!isAppAuth) {
	                    if (currentParentFolderId == null) {
	                        System.out.println("POST → client.users(" + userId + ").mailFolders()");
	                        createdFolder = client.users(userId)
	                            .mailFolders()
	                            .buildRequest()
	                            .post(mailFolder);
	                    } else {
	                        System.out.println("POST → client.users(" + userId + ").mailFolders(" + currentParentFolderId + ").childFolders()");
	                        createdFolder = client.users(userId)
	                            .mailFolders(currentParentFolderId)
	                            .childFolders()
	                            .buildRequest()
	                            .post(mailFolder);
	                    }
	                } else {
	                    if (currentParentFolderId == null) {
	                        System.out.println("POST → client.me().mailFolders()");
	                        createdFolder = client.me()
	                            .mailFolders()
	                            .buildRequest()
	                            .post(mailFolder);
	                    } else {
	                        System.out.println("POST → client.me().mailFolders(" + currentParentFolderId + ").childFolders()");
	                        createdFolder = client.me()
	                            .mailFolders(currentParentFolderId)
	                            .childFolders()
	                            .buildRequest()
	                            .post(mailFolder);
	                    }
	                }

	                System.out.println("✅ Folder CREATED");
	                System.out.println("createdFolder.id = " + createdFolder.id);

	                // Cache the newly created folder (PATH-BASED)
	                folderIdCache.put(fullPathKey, createdFolder.id);
	                // Once cached under its full-path key, this id is reused by later calls for
	                // deeper paths instead of recreating the folder.
	                System.out.println("Saved to cache: " + fullPathKey);

	                // Descend into created folder
	                currentParentFolderId = createdFolder.id;

	                System.out.println("currentParentFolderId AFTER: " + currentParentFolderId);

	            } catch (com.microsoft.graph.http.GraphServiceException e) {

	                // Service errors such as throttling are not retried here. Any failure ends the
	                // walk with null, leaving earlier segments created and cached.
	                System.out.println("❌ GraphServiceException");
	                System.out.println("statusCode: " + e.getResponseCode());
	                System.out.println("message   : " +
	                    (e.getServiceError() != null ? e.getServiceError().message : e.getMessage()));

	                e.printStackTrace();

	                return null;

	            } catch (Exception e) {

	                System.out.println("❌ General Exception while creating folder");
	                e.printStackTrace();

	                return null;
	            }
	        }

	        System.out.println("✔ createMailFolderForUserCustom FINISHED");
	        System.out.println("Returning folderId: " + currentParentFolderId);

	        // Id of the deepest segment, whether created now or taken from the cache.
	        return currentParentFolderId;

	    } catch (Exception e) {

	        System.out.println("❌ OUTER exception in createMailFolderForUserCustom");
	        e.printStackTrace();

	        // Reached for errors outside a segment's own try, such as a null path reaching split.
	        return null;
	    }
	}






	
	 /**
	  * Creates each segment of path beneath the timestamp folder named by imapFolderPath, whose id
	  * must already be cached under userId/imapFolderPath, as createMailFolderForUserCustom leaves
	  * it. Unlike that method, it makes no server duplicate check and shows no dialog: every
	  * segment missing from the cache is posted as a child of the previous one, and any exception
	  * returns null. Example: with path A and the parent cached, it posts A under the parent,
	  * caches userId/timestamp/A and returns A's id. A second call with A returns the cached id
	  * without a request.
	  */
	 public static String createMailFolderForUser(GraphServiceClient<Request> client, String userId, String path, boolean isAppAuth) {
		    System.out.println("==================================================");
		    System.out.println("▶ createMailFolderForUser START");
		    System.out.println("userId        : " + userId);
		    System.out.println("path          : " + path);
		    System.out.println("Parent Name   : " + imapFolderPath); // Debugging ke liye

		    try {

		       
		        String parentCacheKey = userId + "/" + imapFolderPath;
		        // The starting parent comes only from the cache; null means the parent was never
		        // cached in this process or was evicted.
		        String currentParentFolderId = folderIdCache.get(parentCacheKey);

		        System.out.println("🔎 Looking for Parent ID with key: " + parentCacheKey);
		        System.out.println("✅ Found Parent ID: " + currentParentFolderId);

		        if (currentParentFolderId == null) {
		            System.err.println("❌ CRITICAL: Parent folder ID not found in cache! Cannot create child.");
		            // Agar parent nahi mila to error return karein
		            return null; 
		        }
		       
		        // Child keys take the same shape createMailFolderForUserCustom builds for the path
		        // timestamp/A/B, so both methods share entries.
		        String cacheKeyPrefix = parentCacheKey + "/"; 

		        String[] folderNames = path.split(Pattern.quote("/"));
		        StringBuilder fullPath = new StringBuilder();

		        for (String folderName : folderNames) {
		            System.out.println("----------------------------------------------");
		            System.out.println("Processing folderName: '" + folderName + "'");
		            System.out.println("currentParentFolderId BEFORE: " + currentParentFolderId);

		            if (fullPath.length() > 0) {
		                fullPath.append("/");
		            }
		            fullPath.append(folderName);

		            
		            String fullPathKey = cacheKeyPrefix + fullPath.toString();

		           
		            // A cached segment becomes the next parent without a server call, which makes
		            // repeated calls with the same path return the same id.
		            if (folderIdCache.containsKey(fullPathKey)) {
		                currentParentFolderId = folderIdCache.get(fullPathKey);
		                System.out.println("✅ Cache HIT → skipping creation");
		                continue;
		            }

		           

		            // CREATE FOLDER
		            MailFolder mailFolder = new MailFolder();
		            String safeFolderName = sanitizeMailFolderName(folderName);
		            mailFolder.displayName = safeFolderName;

		            try{
		            
		            MailFolder createdFolder;

		            // Segments are always posted as children, never at the root, because the walk
		            // starts from the cached parent id; isAppAuth again picks client.me() versus
		            // client.users(userId).
		            if (!isAppAuth) {
		               
		                System.out.println("POST → client.users(" + userId + ").mailFolders(" + currentParentFolderId + ").childFolders()");
		                createdFolder = client.users(userId)
		                        .mailFolders(currentParentFolderId)
		                        .childFolders()
		                        .buildRequest()
		                        .post(mailFolder);
		            } else {
		                
		                System.out.println("POST → client.me().mailFolders(" + currentParentFolderId + ").childFolders()");
		                createdFolder = client.me()
		                        .mailFolders(currentParentFolderId)
		                        .childFolders()
		                        .buildRequest()
		                        .post(mailFolder);
		            }

		            System.out.println("✅ Folder CREATED: " + safeFolderName);
		            System.out.println("createdFolder.id = " + createdFolder.id);

		            // Save to cache (Using Full Path)
		            folderIdCache.put(fullPathKey, createdFolder.id);

		            // Parent update
		            currentParentFolderId = createdFolder.id;
		            
		            } catch (com.microsoft.graph.http.GraphServiceException e) {
		                
		                // Any service error, including one reporting that the folder exists, ends
		                // the walk with null; segments created earlier in this call remain cached.
		                System.out.println("❌ GraphServiceException: " + e.getMessage());
		                if (!e.getMessage().contains("already exists") && e.getMessage().contains("ErrorFolderExists")) {
		                   
		                } 
		                e.printStackTrace();
		                return null; // Fail safe
		            } catch (Exception e) {
		                e.printStackTrace();
		                return null;
		            }
		        }

		        // Id of the deepest segment. For an empty path, the single empty segment is
		        // sanitized and created as Folder.
		        return currentParentFolderId;

		    } catch (Exception e) {
		        e.printStackTrace();
		        return null;
		    }
		}



	/**
	 * Lists the child folders of parentFolderId, or of the mailbox root when it is null, and
	 * returns only the first page of results, or null after failure. Service errors with status
	 * 408, 429, 500 or 503, and any other exception, are retried up to three attempts in total
	 * with linear backoff; other service errors stop at once. Example: three 429 replies wait 2 s,
	 * then 4 s, and return null after the third attempt, about 6 s in total.
	 */
	private static List<MailFolder> doesFolderExistInParent(
	        GraphServiceClient<Request> client,
	        String userId,
	        String parentFolderId,
	        boolean isAppAuth) {

	    System.out.println("==================================================");
	    System.out.println("▶ doesFolderExistInParent CALLED");
	    System.out.println("userId         : " + userId);
	    System.out.println("parentFolderId : " + parentFolderId);
	    System.out.println("isAppAuth      : " + isAppAuth);
	    System.out.println("client is null : " + (client == null));

	    int maxRetries = 3; // Maximum number of retries
	    int delaySeconds = 2; // Delay between retries in seconds
	    int attempt = 1; 

	    while (attempt <= maxRetries) {
	        System.out.println("----------------------------------------------");
	        System.out.println("Attempt #" + attempt);

	        try {
	        	List<MailFolder> childFolders;

	            // isAppAuth true lists the signed-in mailbox via me(); false lists the named
	            // user's mailbox.
	            if (isAppAuth) {
	            	
	                if (parentFolderId == null) {
	                	 System.out.println("GET → client.me().mailFolders()");
	                    childFolders = client.me()
	                            .mailFolders()
	                            .buildRequest()
	                            .get()
	                            .getCurrentPage();
	                } else {
	                	System.out.println("GET → client.me().mailFolders(" + parentFolderId + ").childFolders()");
	                    childFolders = client.me()
	                            .mailFolders(parentFolderId)
	                            .childFolders()
	                            .buildRequest()
	                            .get()
	                            .getCurrentPage();
	                }
	            } else {
	                if (parentFolderId == null) {
	                	System.out.println("GET → client.users(" + userId + ").mailFolders()");
	                    childFolders = client.users(userId)
	                            .mailFolders()
	                            .buildRequest()
	                            .get()
	                            .getCurrentPage();
	                } else {
	                	 System.out.println("GET → client.users(" + userId + ").mailFolders(" + parentFolderId + ").childFolders()");
	                    childFolders = client.users(userId)
	                            .mailFolders(parentFolderId)
	                            .childFolders()
	                            .buildRequest()
	                            .get()
	                            .getCurrentPage();
	                }
	            }

	        
	            System.out.println("✔ Graph GET SUCCESS");
	            System.out.println("childFolders is null?: " + (childFolders == null));
	            System.out.println("childFolders size   : " +
	                    (childFolders == null ? "null" : childFolders.size()));

	            if (childFolders != null) {
	                for (MailFolder f : childFolders) {
	                    System.out.println("  → Folder: '" + f.displayName + "' | id=" + f.id);
	                }
	            }

	            // A successful GET returns immediately, so the loop repeats only after a caught
	            // exception.
	            return childFolders;

	        } catch (GraphServiceException e) {
	            System.out.println("❌ GraphServiceException");
	            System.out.println("statusCode : " + e.getResponseCode());
	            System.out.println("message    : " +
	                    (e.getServiceError() != null ? e.getServiceError().message : e.getMessage()));

	            // Stops on the last attempt or on any status outside 408, 429, 500 and 503; for
	            // example, a 404 for an unknown parent ends after one try.
	            if (attempt == maxRetries || !(e.getResponseCode() == 408 || e.getResponseCode() == 429 || e.getResponseCode() == 500 || e.getResponseCode() == 503)) {
	                // No more retries for non-retryable errors
	                System.out.println("❌ Not retrying further");
	                e.printStackTrace();
	                break;
	            }

	            
	        } catch (Exception e) {
	            System.out.println("❌ General Exception");
	            System.out.println("message: " + e.getMessage());
	            e.printStackTrace();

	            // Non-service exceptions get the same three attempts whatever their cause.
	            if (attempt == maxRetries) break;
	            
	           
	        }

	        try {
	            // Delay before the next attempt
	            long waitTime = delaySeconds * attempt; // Incremental backoff
	            // The wait grows with the attempt number, 2 s after the first failure and 4 s
	            // after the second; attempt is incremented only after the sleep completes.
	            System.out.println("⏳ Retrying after " + waitTime + " seconds");
	            Thread.sleep(waitTime * 1000L);
	            attempt++;

	        } catch (InterruptedException ie) {
	            System.out.println("❌ Thread interrupted during sleep");
	            // Restores the interrupt flag so callers can still see it, then gives up and
	            // returns null.
	            Thread.currentThread().interrupt();
	            break;
	        }
	    }

	    // If max retries reached or non-retryable error
	    System.out.println("❌ doesFolderExistInParent FAILED after retries");
	    // Null covers both a non-retryable error and exhausted retries, so callers cannot tell
	    // them apart from the result.
	    return null;
	}


	
	private static String sanitizeMailFolderName(String name) {
	    if (name == null) return "Folder";

	    String sanitized = name.trim()
	    	    .replace("@", "_")   
	    	    .replace(".", "_")  
	            .replace("\\", "_")
	            .replace("/", "_")
	            .replace(":", "_")
	            .replace("*", "_")
	            .replace("?", "_")
	            .replace("\"", "")
	            .replace("<", "")
	            .replace(">", "")
	            .replace("|", "_");

	    // Collapsing also merges underscores already present in the input, so a__b becomes a_b.
	    sanitized = sanitized.replaceAll("_+", "_");

	    // The cut applies after all replacements, so the limit is on the cleaned name; length
	    // counts UTF-16 code units.
	    if (sanitized.length() > 100) {
	        sanitized = sanitized.substring(0, 100);
	    }

	    // An input of only spaces, quotes and angle brackets ends up empty and is returned as
	    // Folder.
	    return sanitized.isEmpty() ? "Folder" : sanitized;
	}
	

}
