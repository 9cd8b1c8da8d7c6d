package com.belreza;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrineRix.AccessTokenServiceSource;
import com.main.StandInFixture;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Mail-folder tree creation over Graph against the stand-in. */
class GraphFolderManagerTest {

	@Test
	void createsEachLevelForAKnownUserOnly() throws Exception {
		StandInFixture.put("graph/users.json", "{\"value\":[{\"id\":\"u1\",\"displayName\":\"Ann\",\"userPrincipalName\":\"ann@corp.example\",\"mail\":\"ann@corp.example\"}]}");
		GraphFolderManager manager = new GraphFolderManager(AccessTokenServiceSource.getGraphClient("token"));
		assertNotNull(manager.createFolderHierarchy("ann@corp.example", "Migrated/2024"));
		assertTrue(Files.isDirectory(StandInFixture.DATA.resolve("graph/mail/ann@corp.example/Migrated/2024")));
		assertNull(manager.createFolderHierarchy("nobody@corp.example", "Migrated"));
	}
}
