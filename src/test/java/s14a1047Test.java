/*
 * Tests a JavaFX brain-training program by building its stage on the FX thread, finding controls
 * by their position in the scene graph, and firing menu items, the start button and typed keys.
 * Before each test, open builds a fresh stage and fills the shared items map by id from the menu
 * bar and the text label's context menu. Every interaction goes through fx, which blocks the JUnit
 * thread until the FX task finishes. All tests share one FX thread, so the test that ends the
 * program is ordered last, after every unannotated test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/* Starts the real program on the JavaFX thread and drives it through its menus, button and typed keys. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class s14a1047Test {

	/**
	 * Lets the test lambdas throw checked exceptions, which Runnable cannot.
	 */
	private interface Step {
		void run() throws Exception;
	}

	/**
	 * Set by the startup callback so endExitsTheProgram can join it and check that it stopped.
	 */
	private static Thread fxThread;

	private Stage stage;
	private Label text, digits, judge, left, result;
	private Button start;
	private TextField field;
	/**
	 * Not cleared between tests; put overwrites each id with the item from the newly opened stage.
	 */
	private final Map<String, MenuItem> items = new HashMap<>();

	@BeforeAll
	static void toolkit() {
		// Platform.startup may run only once per JVM, so it sits in a static BeforeAll.
		Platform.startup(() -> fxThread = Thread.currentThread());
	}

	/* Runs a step on the JavaFX thread and hands back what it threw. */
	private static void fx(Step step) throws Exception {
		// The FutureTask stores whatever the step throws, and get rethrows it wrapped in
		// ExecutionException.
		FutureTask<Void> task = new FutureTask<>(() -> {
			step.run();
			return null;
		});
		Platform.runLater(task);
		try {
			// Throws TimeoutException if the FX thread is stuck or has exited.
			task.get(10, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// Assertion failures are Errors, so they are rethrown unwrapped and JUnit reports them
			// as test failures.
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
	}

	@BeforeEach
	void open() throws Exception {
		fx(() -> {
			stage = new Stage();
			new s14a1047().start(stage);
			// Controls are found by child index: VBox children 0 to 3 and 6, GridPane children 0
			// to 2. Reordering the layout breaks these casts.
			BorderPane bp = (BorderPane) stage.getScene().getRoot();
			for (Menu m : ((MenuBar) bp.getTop()).getMenus()) {
				m.getItems().forEach(i -> items.put(i.getId(), i));
			}
			VBox vb = (VBox) bp.getCenter();
			text = (Label) vb.getChildren().get(0);
			digits = (Label) vb.getChildren().get(1);
			judge = (Label) vb.getChildren().get(2);
			GridPane gp = (GridPane) vb.getChildren().get(3);
			start = (Button) gp.getChildren().get(0);
			left = (Label) gp.getChildren().get(1);
			field = (TextField) gp.getChildren().get(2);
			result = (Label) vb.getChildren().get(6);
			text.getContextMenu().getItems().forEach(i -> items.put(i.getId(), i));
		});
	}

	/**
	 * The event goes straight to the field, so focus does not matter. The assertion checks that
	 * the program clears the field after every key.
	 */
	private void type(String ch) {
		field.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, ch, "", KeyCode.UNDEFINED, false, false, false, false));
		assertEquals("", field.getText());
	}

	/* The digit missing from the shown ones (ラックナンバー) or shown twice (ダブルナンバー). */
	private String answer() {
		// Counts each digit in the shown text and returns the first whose count is not one. For "1
		// 2 3 4 5 6 8 9" that is 7 (count 0). In a double round it is the repeated digit (count
		// 2).
		for (int d = 1; d <= 9; d++) {
			String s = String.valueOf(d);
			if (Arrays.stream(digits.getText().split(" ")).filter(s::equals).count() != 1) {
				return s;
			}
		}
		return fail("no answer in " + digits.getText());
	}

	@Test
	void startsWithTenQuestionsAndStartDisabled() throws Exception {
		fx(() -> {
			assertEquals("脳トレアプリ", stage.getTitle());
			assertTrue(start.isDisabled());
			assertEquals("残り\n10問", left.getText());
		});
	}

	@Test
	void lackNumberShowsEightDistinctDigits() throws Exception {
		fx(() -> {
			items.get("lack").fire();
			assertTrue(text.getText().startsWith("1～9で欠けている数字"));
			assertFalse(start.isDisabled());
			start.fire();
			String[] shown = digits.getText().split(" ");
			assertEquals(8, shown.length);
			// Eight entries that are all single digits and all distinct.
			assertEquals(8, Arrays.stream(shown).filter(s -> s.matches("[1-9]")).distinct().count());
			assertTrue(start.isDisabled());
		});
	}

	@Test
	void doubleNumberShowsTenDigitsOneTwice() throws Exception {
		fx(() -> {
			items.get("double").fire();
			assertTrue(text.getText().startsWith("1～9でダブっている数字"));
			start.fire();
			String[] shown = digits.getText().split(" ");
			assertEquals(10, shown.length);
			assertTrue(Arrays.stream(shown).allMatch(s -> s.matches("[1-9]")));
			// Ten entries with nine distinct values means exactly one digit appears twice.
			assertEquals(9, Arrays.stream(shown).distinct().count());
		});
	}

	@Test
	void twentyQuestionsEndAfterTheTwentieth() throws Exception {
		fx(() -> {
			items.get("lack").fire();
			items.get("20").fire();
			assertEquals("残り\n20問", left.getText());
			start.fire();
			// After 19 correct answers, one question is left and no result is shown yet.
			for (int i = 0; i < 19; i++) {
				type(answer());
			}
			assertEquals("残り\n1問", left.getText());
			assertNull(result.getText());
			type(answer());
			assertEquals("終了", left.getText());
		});
	}

	@Test
	void eachKeyIsJudged() throws Exception {
		fx(() -> {
			items.get("double").fire();
			// Before start is pressed, a key leaves the verdict unchanged.
			type("1");
			assertEquals("＞正誤判定", judge.getText());
			start.fire();
			String shown = digits.getText();
			// A non-digit key is not judged.
			type("a");
			assertEquals("＞正誤判定", judge.getText());
			// Picks 2 when the answer is 1, otherwise 1, so the key is always wrong.
			String wrong = answer().equals("1") ? "2" : "1";
			type(wrong);
			assertEquals("＞誤りです", judge.getText());
			assertEquals(Color.BLUE, judge.getTextFill());
			assertEquals("残り\n10問", left.getText());
			assertEquals(shown, digits.getText());
			type(answer());
			assertEquals("＞正解です", judge.getText());
			assertEquals(Color.RED, judge.getTextFill());
			assertEquals("残り\n9問", left.getText());
			assertNotEquals(shown, digits.getText());
		});
	}

	@Test
	void roundEndShowsAverageAndVerdict() throws Exception {
		fx(() -> {
			items.get("lack").fire();
			start.fire();
			for (int i = 0; i < 10; i++) {
				type(answer());
			}
			assertEquals("終了", left.getText());
			// Instant answers give a single-digit average with two decimals and the fast verdict.
			assertTrue(result.getText().matches("平均\\d\\.\\d\\d秒かかりました。\n素早いですね。"), result.getText());
			assertTrue(((ImageView) result.getGraphic()).getImage().getUrl().endsWith("tori.png"));
			assertFalse(start.isDisabled());
			start.fire();
			for (int i = 0; i < 9; i++) {
				type(answer());
			}
		});
		// Ten answers in over 25 s average more than 2.5 s each.
		Thread.sleep(25_500);
		fx(() -> {
			// The tenth answer ends the second round, which has now lasted over 25 seconds.
			type(answer());
			assertTrue(result.getText().matches("平均\\d+\\.\\d\\d秒かかりました。\n鈍すぎます。"), result.getText());
			assertTrue(((ImageView) result.getGraphic()).getImage().getUrl().endsWith("medjed.png"));
		});
	}

	@Test
	void countAloneEnablesStartButShowsNoDigits() throws Exception {
		fx(() -> {
			// Choosing only a question count enables start, but no digits are drawn.
			String before = digits.getText();
			items.get("30").fire();
			assertEquals("残り\n30問", left.getText());
			assertFalse(start.isDisabled());
			start.fire();
			assertEquals(before, digits.getText());
		});
	}

	@Test
	void resetClearsRoundAndResult() throws Exception {
		fx(() -> {
			items.get("lack").fire();
			start.fire();
			type(answer());
			items.get("reset").fire();
			assertEquals("残り\n10問", left.getText());
			assertEquals("＞正誤判定", judge.getText());
			assertEquals(Color.BLACK, judge.getTextFill());
			assertFalse(start.isDisabled());
			start.fire();
			for (int i = 0; i < 10; i++) {
				type(answer());
			}
			items.get("reset").fire();
			assertEquals("残り\n10問", left.getText());
			assertNull(result.getText());
			assertNull(result.getGraphic());
		});
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void endExitsTheProgram() throws Exception {
		// The end item runs on the FX thread. join waits up to 10 seconds for that thread to exit.
		fx(() -> items.get("end").fire());
		fxThread.join(10_000);
		assertFalse(fxThread.isAlive());
	}
}
