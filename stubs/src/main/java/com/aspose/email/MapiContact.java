// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// A contact read from a PST, with the property sets its callers read.
package com.aspose.email;

public class MapiContact implements IMapiMessageItem {
    private final NameInfo nameInfo;
    private final ProfessionalInfo professionalInfo;
    private final MapiContactElectronicAddressPropertySet electronicAddresses;

    MapiContact(String displayName, String companyName, String... emails) {
        nameInfo = new NameInfo(displayName);
        professionalInfo = new ProfessionalInfo(companyName);
        electronicAddresses = new MapiContactElectronicAddressPropertySet(emails);
    }

    public NameInfo getNameInfo() {
        return nameInfo;
    }

    public ProfessionalInfo getProfessionalInfo() {
        return professionalInfo;
    }

    public MapiContactElectronicAddressPropertySet getElectronicAddresses() {
        return electronicAddresses;
    }

    public static class NameInfo {
        private final String displayName;

        NameInfo(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public static class ProfessionalInfo {
        private final String companyName;

        ProfessionalInfo(String companyName) {
            this.companyName = companyName;
        }

        public String getCompanyName() {
            return companyName;
        }
    }
}
