package com.brirelio.pro.migration.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

class Pain09TargetMapperTest {

    @Test
    void derivedPaymentInformationIdFitsMax35AndAvoidsUsedIds() {
        assertEquals("MSG-1-2", Pain09TargetMapper.derivePaymentInformationId("MSG-1", 2, Set.of()));
        assertEquals("MSG-1-2-2", Pain09TargetMapper.derivePaymentInformationId("MSG-1", 2, Set.of("MSG-1-2")));
        assertEquals("PMTINF-3", Pain09TargetMapper.derivePaymentInformationId(" ", 3, Set.of()));
        String id = Pain09TargetMapper.derivePaymentInformationId("X".repeat(40), 12, Set.of());
        assertEquals(35, id.length());
        assertEquals("X".repeat(32) + "-12", id);
    }
}
