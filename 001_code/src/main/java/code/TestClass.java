/*
 * Parses a fixed vCard file and prints each card; main never calls testMethod.
 */
package code;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class TestClass {

    /**
     * Ignores its argument and prints 1000 lines, with i running from 0 to 999.
     */
    public static void testMethod(VCard vcard) {
        for (int i = 0; i < 1000; i++) {
            System.out.println("number i" + i);
        }
    }

    public static void main(String[] args) throws FileNotFoundException, IOException {

        // Reads the file as UTF-8 and collects every parsed card.
        List<VCard> vCards = Ezvcard.parse(new InputStreamReader(new FileInputStream(new File("D:\\VCFs\\Personal Address Book.vcf")), StandardCharsets.UTF_8)).all();

        for (VCard vCard : vCards) {
            System.out.println(vCard.toString());
        }

    }
}
