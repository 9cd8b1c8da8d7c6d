/*
 * Runs add, subtract, multiply and divide on 10 and 5 twice, first in sequence on the main thread
 * and then as four tasks on a thread pool. Each run logs its start, end and elapsed milliseconds,
 * then prints the four results, so the two timings can be compared.
 */
package temp;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class CalculatorWithExecutor {

    private static final Logger logger = Logger.getLogger(CalculatorWithExecutor.class.getName());

    public static void main(String[] args) {
        double num1 = 10, num2 = 5;

        // Sequential goes first, and each run takes its own start and end times, so neither timing
        // includes the other run.
        runSequential(num1, num2);
        runParallel(num1, num2);
    }

    private static void runSequential(double num1, double num2) {
        logger.info("📌 [Sequential] Calculation Start");
        long startTime = System.nanoTime();

        double sum = add(num1, num2);
        double diff = subtract(num1, num2);
        double product = multiply(num1, num2);
        double quotient = divide(num1, num2);

        long endTime = System.nanoTime();
        // toMillis truncates, so any span under 1,000,000 ns is logged as 0 ms.
        long durationMillis = TimeUnit.NANOSECONDS.toMillis(endTime - startTime);
        logger.info("✅ [Sequential] Calculation End");
        logger.info("⏳ [Sequential] Total Time Taken: " + durationMillis + " ms");
        printResults(sum, diff, product, quotient);
    }

    private static void runParallel(double num1, double num2) {
        logger.info("📌 [Parallel] Calculation Start");
        // The start time is taken before the pool is built, so this timing includes pool creation
        // and thread start-up as well as the arithmetic.
        long startTime = System.nanoTime();

        // Four threads give one per submitted task, so all four can run at once.
        ExecutorService executor = Executors.newFixedThreadPool(4);
        Future<Double> sumFuture = executor.submit(() -> add(num1, num2));
        Future<Double> diffFuture = executor.submit(() -> subtract(num1, num2));
        Future<Double> productFuture = executor.submit(() -> multiply(num1, num2));
        Future<Double> quotientFuture = executor.submit(() -> divide(num1, num2));

        try {
            // Each get() blocks until its task finishes, and the end time is read only after all
            // four return; if any task throws, ExecutionException skips the timing and printing.
            double sum = sumFuture.get();
            double diff = diffFuture.get();
            double product = productFuture.get();
            double quotient = quotientFuture.get();

            long endTime = System.nanoTime();
            long durationMillis = TimeUnit.NANOSECONDS.toMillis(endTime - startTime);
            logger.info("✅ [Parallel] Calculation End");
            logger.info("⏳ [Parallel] Total Time Taken: " + durationMillis + " ms");
            printResults(sum, diff, product, quotient);

        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        } finally {
            // Calling shutdown in finally lets the pool's non-daemon threads end once idle,
            // whether or not a get() failed, so the JVM can exit.
            executor.shutdown();
        }
    }

    private static double add(double a, double b) {
        return a + b;
    }

    private static double subtract(double a, double b) {
        return a - b;
    }

    private static double multiply(double a, double b) {
        return a * b;
    }

    private static double divide(double a, double b) {
        // A zero divisor yields NaN instead of Infinity: divide(10, 5) is 2.0 and divide(10, 0) is
        // NaN. -0.0 also compares equal to 0 here.
        return b != 0 ? a / b : Double.NaN;
    }

    private static void printResults(double sum, double diff, double product, double quotient) {
        System.out.println("Addition: " + sum);
        System.out.println("Subtraction: " + diff);
        System.out.println("Multiplication: " + product);
        System.out.println("Division: " + quotient);
    }
}
