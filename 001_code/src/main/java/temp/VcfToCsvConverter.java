/*
 * Converts contacts.vcf into contacts.csv with Name, Phone and Email columns, writing only
 * contacts whose key is not yet in migrated_data.txt. Keys are loaded once before the loop, and
 * after each row is written its key is appended to that log. This way a later run skips contacts
 * that were already converted.
 */
package temp;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class VcfToCsvConverter {

    /**
     * Holds one contact key per line and grows across runs.
     */
    private static final String MIGRATION_LOG_FILE = "migrated_data.txt";
    private static final String OUTPUT_CSV_FILE = "contacts.csv";

    public static void main(String[] args) {
        try {
            // 入力と出力ファイルの設定
            File vcfFile = new File("contacts.vcf");
            // Every vCard in the file is parsed into memory before any output is written.
            List<VCard> vCards = Ezvcard.parse(vcfFile).all();

            // 既に移行済みのデータを記録するファイルから取得
            Set<String> migratedContacts = loadMigratedContacts(MIGRATION_LOG_FILE);

            // CSVライター設定
            FileWriter out = new FileWriter(OUTPUT_CSV_FILE);
            // FileWriter replaces any existing contacts.csv, so each run's file holds the header
            // plus only the contacts this run converts.
            CSVPrinter printer = new CSVPrinter(out, CSVFormat.DEFAULT.withHeader("Name", "Phone", "Email"));

            // 各VCardを処理
            for (VCard vCard : vCards) {
                // A card with no formatted name gets an empty name, and the key then comes from
                // its phone list alone.
                String name = vCard.getFormattedName() == null ? "" : vCard.getFormattedName().getValue();
                // The key is the name followed by the phone list's string form, so two cards match
                // only when both name and numbers match.
                String contactKey = name + vCard.getTelephoneNumbers();

                // まだ移行していないデータだけを移行
                if (!migratedContacts.contains(contactKey)) {
                    printer.printRecord(
                        name, 
                        vCard.getTelephoneNumbers().stream()
                            .map(tel -> tel.getText() != null ? tel.getText() : String.valueOf(tel.getUri()))
                            .collect(Collectors.joining("; ")), 
                        vCard.getEmails().stream()
                            .map(email -> email.getValue())
                            .collect(Collectors.joining("; "))
                    );
                    // The row is flushed before its key is logged, so a key is recorded only after
                    // its row has been written out.
                    printer.flush();

                    // 移行済みのデータをログファイルに保存
                    saveMigratedContact(contactKey, MIGRATION_LOG_FILE);
                }
            }

            // リソースクローズ
            printer.close();
            System.out.println("Conversion completed successfully!");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 移行済みのデータを読み込む
    private static Set<String> loadMigratedContacts(String filePath) throws IOException {
        Set<String> migratedContacts = new HashSet<>();
        File file = new File(filePath);
        if (file.exists()) {
            List<String> lines = Files.readAllLines(file.toPath());
            migratedContacts.addAll(lines);
        }
        return migratedContacts;
    }

    // 移行済みのデータを保存する
    private static void saveMigratedContact(String contactKey, String filePath) throws IOException {
        // CREATE makes the log on the first save and APPEND keeps earlier keys.
        Files.write(Paths.get(filePath), (contactKey + "\n").getBytes(),
                StandardOpenOption.APPEND, StandardOpenOption.CREATE);
    }
}
