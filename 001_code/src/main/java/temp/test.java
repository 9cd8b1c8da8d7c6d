/*
 * Fills a list with 1 to 100, walks it with an iterator and prints only the values after the
 * thirtieth.
 */
package temp;

import com.aspose.email.system.collections.ArrayList;

import java.util.Iterator;
import java.util.List;

public class test {
    public static void main(String[] args) {
        List<Integer> a = new ArrayList();
        for (int i = 1; i <= 100; i++) {
            a.add(i);
        }

     Iterator<Integer> iterator = a.iterator();
        int counter = 0; // カウンタを追加
        while (iterator.hasNext()) {
            int name = iterator.next();
            counter++; // カウンタをインクリメント

            // The counter equals each value's position, so 31 through 100 print.
            if (counter > 30) { // カウンタが30を超える場合のみ表示
                System.out.println(name);
            }
        }
    }
}
