/*
 * A JavaFX quiz that shows a shuffled row of the digits 1 to 9 with one digit missing (mode 1) or
 * one digit doubled (mode 2), and the player types that digit. Menu actions set the mode and
 * question count and re-arm the start button. The start button shows the first row and records the
 * start time. Each correctly typed digit draws a new row. After num correct answers, the average
 * seconds per answer picks a message and a picture. All handlers share the same fields on the
 * JavaFX thread.
 */
import java.text.DecimalFormat;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class s14a1047 extends Application {

	/**
	 * Only index 0 of tf, and of bt below, is ever created or used.
	 */
	private TextField[] tf;
	private Label[] lbs;
	/**
	 * Result pictures, ordered from slowest (index 0) to fastest (index 3).
	 */
	private ImageView[] ivs;

	/**
	 * Index into dgt of the current answer, so the expected digit is dgt[rand].
	 */
	private int rand;
	/**
	 * Stays 0 until a mode item is chosen, and the start button does nothing while it is 0.
	 */
	private int mode; /* 1:ラックナンバー 2:ダブルナンバー */
	private int num = 10;
	/**
	 * Number of correct answers in the current round.
	 */
	private int seikai;
	private Button[] bt;

	/**
	 * Millisecond timestamps from System.currentTimeMillis, taken when the round starts and at its
	 * last correct answer.
	 */
	private double start;
	private double end;

	private int[] dgt = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	public void start(Stage stage) throws Exception {
		// This local array shadows the bt field, so the button array is reached through this.bt in
		// this method.
		final String[] bt = { "click.png" };
		final String[] iv = { "medjed.png", "egg.png", "hiyoko.png", "tori.png" };
		ivs = new ImageView[iv.length];
		for (int i = 0; i < iv.length; i++) {
			ivs[i] = new ImageView(iv[i]);
		}
		final String[] menu = { "ラックナンバー", "ダブルナンバー" };
		final String[] mdnm = { "10問", "20問", "30問" };
		final String[] contextmn = { "リセット", "終了" };
		final String[] menuid = { "lack", "double" };
		final String[] mdnmid = { "10", "20", "30" };
		final String[] contextmnid = { "reset", "end" };

		MenuBar mb = new MenuBar();
		mb.setBackground(new Background(new BackgroundFill(Color.DEEPSKYBLUE, null, null)));

		Menu mode = new Menu("モード設定");
		Menu md = new Menu("問題数");

		RadioMenuItem m1 = new RadioMenuItem(menu[0]);
		RadioMenuItem m2 = new RadioMenuItem(menu[1]);
		m1.setId(menuid[0]);
		m2.setId(menuid[1]);
		RadioMenuItem m3 = new RadioMenuItem(mdnm[0]);
		RadioMenuItem m4 = new RadioMenuItem(mdnm[1]);
		RadioMenuItem m5 = new RadioMenuItem(mdnm[2]);
		m3.setId(mdnmid[0]);
		m4.setId(mdnmid[1]);
		m5.setId(mdnmid[2]);
		m3.setSelected(true);

		ToggleGroup g1 = new ToggleGroup();
		m1.setToggleGroup(g1);
		m2.setToggleGroup(g1);

		ToggleGroup g2 = new ToggleGroup();
		m3.setToggleGroup(g2);
		m4.setToggleGroup(g2);
		m5.setToggleGroup(g2);

		ObservableList<Menu> ml1 = mb.getMenus();
		ml1.add(mode);
		ml1.add(md);

		ObservableList<MenuItem> ml2 = mode.getItems();
		ml2.add(m1);
		ml2.add(m2);

		ObservableList<MenuItem> ml3 = md.getItems();
		ml3.add(m3);
		ml3.add(m4);
		ml3.add(m5);

		ContextMenu cm = new ContextMenu();
		MenuItem cmn1 = new MenuItem(contextmn[0]);
		MenuItem cmn2 = new MenuItem(contextmn[1]);
		cmn1.setId(contextmnid[0]);
		cmn2.setId(contextmnid[1]);
		// These accelerators belong to context-menu items, and every label shares that context
		// menu.
		cmn1.setAccelerator(KeyCombination.keyCombination("Ctrl+R"));
		cmn2.setAccelerator(KeyCombination.keyCombination("Alt+F4"));

		ObservableList<MenuItem> cmml = cm.getItems();
		cmml.add(cmn1);
		cmml.add(cmn2);

		Font f1 = new Font(40);
		Font f2 = new Font(18);
		lbs = new Label[6];
		lbs[0] = new Label(" 右脳のトレーニングをします。\n １．モードを選択してください。");
		lbs[0].setFont(f2);
		lbs[0].setPrefSize(500, 50);
		lbs[1] = new Label("＞ここに数字が表示されます");
		lbs[1].setFont(f1);
		lbs[1].setPrefSize(500, 100);
		lbs[1].setAlignment(Pos.CENTER);
		lbs[2] = new Label("残り\n" + num + "問");
		lbs[2].setPrefSize(125, 100);
		lbs[2].setFont(f2);
		lbs[2].setAlignment(Pos.CENTER);
		lbs[3] = new Label("＞正誤判定");
		lbs[3].setPrefSize(500, 20);
		lbs[3].setAlignment(Pos.CENTER);
		lbs[4] = new Label("～最終結果～");
		lbs[4].setPrefSize(500, 25);
		lbs[4].setFont(f2);
		lbs[4].setAlignment(Pos.CENTER);
		lbs[5] = new Label();
		lbs[5].setPrefSize(500, 145);
		lbs[5].setFont(f2);

		for (int i = 0; i < lbs.length; i++) {
			lbs[i].setContextMenu(cm);
		}

		tf = new TextField[1];
		tf[0] = new TextField();
		tf[0].setPrefSize(75, 100);
		tf[0].setFont(f1);

		this.bt = new Button[1];
		this.bt[0] = new Button("開始");
		this.bt[0].setFont(f2);
		this.bt[0].setPrefSize(300, 100);
		this.bt[0].setGraphic(new ImageView(bt[0]));
		this.bt[0].setDefaultButton(true);
		// The button starts disabled and is enabled by the first menu action.
		this.bt[0].setDisable(true);

		Canvas canvas = new Canvas(500, 5);
		GraphicsContext g = canvas.getGraphicsContext2D();
		g.setLineWidth(10);
		g.setStroke(Color.BLACK);
		g.strokeLine(0, 0, 500, 0);

		MyEventHandler mh = new MyEventHandler();
		// One handler serves both menus and the context menu, and it tells the items apart by the
		// ids set above.
		mode.addEventHandler(ActionEvent.ANY, mh);
		md.addEventHandler(ActionEvent.ANY, mh);
		cm.addEventHandler(ActionEvent.ANY, mh);

		MyEventHandler2 bh = new MyEventHandler2();
		// The button is the default button, so Enter also fires it.
		this.bt[0].addEventHandler(ActionEvent.ANY, bh);
		MyEventHandler3 th = new MyEventHandler3();
		this.tf[0].addEventHandler(KeyEvent.ANY, th);

		GridPane gp = new GridPane();
		gp.add(this.bt[0], 0, 0);
		gp.add(lbs[2], 1, 0);
		gp.add(this.tf[0], 2, 0);
		gp.setBackground(null);

		VBox vb = new VBox();
		ObservableList<Node> vbml = vb.getChildren();
		vbml.add(lbs[0]);
		vbml.add(lbs[1]);
		vbml.add(lbs[3]);
		vbml.add(gp);
		vbml.add(canvas);
		vbml.add(lbs[4]);
		vbml.add(lbs[5]);
		vb.setBackground(null);

		BorderPane bp = new BorderPane();
		bp.setTop(mb);
		bp.setCenter(vb);
		bp.setBackground(null);

		stage.setScene(new Scene(bp));
		stage.setTitle("脳トレアプリ");
		stage.setWidth(500);
		stage.setHeight(500);
		stage.setResizable(false);
		stage.show();
	}

	/* Picks the answer digit and shows the shuffled digits for the current mode */
	private void rand() {
		// Mode 1 uses rd1: 8 slots for the nine digits minus the answer. Mode 2 uses rd2: 10 slots
		// for the nine digits plus the answer again.
		int[] rd1 = new int[8];
		int[] rd2 = new int[10];
		int r = 0;
		int rd;
		// (int)(Math.random()*10) is 0 to 9, and % 9 maps it to 0 to 8, with 9 becoming 0. For
		// example, a draw of 9 makes the answer dgt[0] = 1.
		this.rand = (int) (Math.random() * 10) % 9;

		if (this.mode == 1) {
			for (int i = 0; i < 9; i++) {
				if (i != this.rand) {
					rd1[r++] = this.dgt[i];
				}
			}
			// Shuffles from the back, swapping slot i with a slot rd in 0..i. For example, at i =
			// 3 a draw of 7 gives rd = 7 % 4 = 3, so nothing is swapped.
			for (int i = 7; i > 0; i--) {
				rd = (int) (Math.random() * 10) % (i + 1);
				if (i != rd) {
					int tmp = rd1[i];
					rd1[i] = rd1[rd];
					rd1[rd] = tmp;
				}
			}
			lbs[1].setText(rd1[0] + " " + rd1[1] + " " + rd1[2] + " " + rd1[3] + " "
					+ rd1[4] + " " + rd1[5] + " " + rd1[6] + " " + rd1[7]);
		} else if (this.mode == 2) {
			// When i reaches the answer index, the digit is written twice, which fills all 10
			// slots.
			for (int i = 0; i < 9; i++) {
				rd2[r++] = this.dgt[i];
				if (i == this.rand) {
					rd2[r++] = this.dgt[i];
				}
			}
			for (int i = 9; i > 0; i--) {
				rd = (int) (Math.random() * 10) % (i + 1);
				if (i != rd) {
					int tmp = rd2[i];
					rd2[i] = rd2[rd];
					rd2[rd] = tmp;
				}
			}
			lbs[1].setText(rd2[0] + " " + rd2[1] + " " + rd2[2] + " " + rd2[3] + " "
					+ rd2[4] + " " + rd2[5] + " " + rd2[6] + " " + rd2[7] + " " + rd2[8] + " " + rd2[9]);
		}
	}

	private class MyEventHandler implements EventHandler<ActionEvent> {
		@Override
		public void handle(ActionEvent event) {
			// Each target is a MenuItem carrying one of the ids set in start. The "reset" id has
			// no branch of its own and only gets the shared reset below.
			MenuItem m = (MenuItem) event.getTarget();
			if (m.getId() == "lack") {
				mode = 1;
				lbs[0].setText("1～9で欠けている数字を入力しましょう。\n開始ボタンを押して計測スタート。");
			}
			if (m.getId() == "double") {
				mode = 2;
				lbs[0].setText("1～9でダブっている数字を入力しましょう。\n開始ボタンを押して計測スタート。");
			}
			if (m.getId() == "10") {
				num = 10;
			}
			if (m.getId() == "20") {
				num = 20;
			}
			if (m.getId() == "30") {
				num = 30;
			}
			// Platform.exit ends the application, and the reset below still runs in this call.
			if (m.getId() == "end") {
				Platform.exit();
			}

			// Every menu action ends any running round: it re-enables start, clears the score and
			// the result, and shows the count for the current num.
			bt[0].setDisable(false);
			seikai = 0;
			lbs[2].setText("残り\n" + (num - seikai) + "問");
			lbs[3].setText("＞正誤判定");
			lbs[3].setTextFill(Color.BLACK);
			lbs[5].setText(null);
			lbs[5].setGraphic(null);
		}
	}

	private class MyEventHandler2 implements EventHandler<ActionEvent> {
		@Override
		public void handle(ActionEvent event) {
			// Before a mode is chosen, pressing start does nothing.
			if (mode == 1 || mode == 2) {
				// rand() shows the first row before timing starts, so drawing the row is not
				// counted in the time.
				rand();
				// Disabling the button marks the round as running, which is what the key handler
				// checks.
				bt[0].setDisable(true);
				seikai = 0;
				lbs[2].setText("残り\n" + (num - seikai) + "問");
				lbs[3].setText("＞正誤判定");
				lbs[3].setTextFill(Color.BLACK);
				lbs[5].setText(null);
				lbs[5].setGraphic(null);
				start = System.currentTimeMillis();
			}
		}
	}

	private class MyEventHandler3 implements EventHandler<KeyEvent> {
		@Override
		public void handle(KeyEvent event) {
			// Only KEY_TYPED events carry the typed character, so press and release events are
			// ignored.
			if (event.getEventType() == KeyEvent.KEY_TYPED) {
				// The start button is disabled only while a round runs, from 開始 until the last
				// answer or a menu action, so keys typed outside a round are not judged.
				if ((mode == 1 || mode == 2) && bt[0].isDisabled()) {
					String str = event.getCharacter();

					try {
						// A non-numeric character makes parseDouble throw. The empty catch below
						// ignores it, so the key is not judged at all. For example, "7" parses to
						// 7.0, which equals dgt[rand] when rand is 6.
						if (Double.parseDouble(str) == dgt[rand]) {
							lbs[3].setText("＞正解です");
							lbs[3].setTextFill(Color.RED);

							seikai++;
							if (seikai < num) {
								lbs[2].setText("残り\n" + (num - seikai) + "問");
								// Only a correct answer draws a new row, so a wrong digit leaves
								// the same row to answer again.
								rand();
							} else if (seikai == num) {
								end = System.currentTimeMillis();
								double total = end - start;
								// Converts to average seconds per answer. For example, 10 answers
								// in 18500 ms gives 1.85 s, which is above 1.7 and not above 2.0,
								// so it shows the third message with ivs[2].
								double t = total / seikai / 1000;
								DecimalFormat s = new DecimalFormat("0.00");
								if (t > 2.5) {
									lbs[5].setText("平均" + s.format(t) + "秒かかりました。\n鈍すぎます。");
									lbs[5].setGraphic(ivs[0]);
								} else if (t > 2.0) {
									lbs[5].setText("平均" + s.format(t) + "秒かかりました。\n少し鈍いですね。");
									lbs[5].setGraphic(ivs[1]);
								} else if (t > 1.7) {
									lbs[5].setText("平均" + s.format(t) + "秒かかりました。\nまあまあですね。");
									lbs[5].setGraphic(ivs[2]);
								} else {
									lbs[5].setText("平均" + s.format(t) + "秒かかりました。\n素早いですね。");
									lbs[5].setGraphic(ivs[3]);
								}
								// Re-enabling the button ends the round, so later keys are not
								// judged until start is pressed again.
								bt[0].setDisable(false);
							}
							// Keys are not judged after the round ends, so seikai reaches num only on
							// the last answer.
							if (seikai >= num) {
								lbs[2].setText("終了");
							}
						} else {
							lbs[3].setText("＞誤りです");
							lbs[3].setTextFill(Color.BLUE);
						}
					} catch (NumberFormatException e) {
					}
				}
				// Runs for every typed key, inside or outside a round, so the field never keeps
				// the digits typed.
				tf[0].clear();
			}
		}
	}

	public static void main(String[] args) {
		// launch creates the Application instance and calls start on the JavaFX thread.
		launch(args);
	}
}
