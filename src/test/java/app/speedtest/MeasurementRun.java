package app.speedtest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper, run as a child process inside the client namespace of stubs/netns.sh: goes
 * through the start window (a new cycle, or the one whose key is args[2]) with contracted
 * speed args[1], presses Start and writes what the program showed to the file args[0].
 */
public final class MeasurementRun {
	public static void main(String[] args) throws Exception {
		bwmStart start = Ui.onEdt(bwmStart::new);
		Ui.onEdt(() -> {
			start.setVisible(true);
			return null;
		});
		Ui.click(Ui.button(start, "Prihvati"));
		Ui.waitFor(() -> Ui.button(start, "OK") != null, 10000, "the choice screen");
		List<String> out = new ArrayList<>();
		// A third argument is the key of a cycle to continue. Without one, a new cycle is
		// registered.
		if (args.length > 2) {
			start.continueRadio.setSelected(true);
			Ui.click(Ui.button(start, "OK"));
			Ui.waitFor(() -> start.identifierField.isShowing(), 10000, "the identifier screen");
			start.identifierField.setText(args[2]);
			Ui.click(Ui.button(start, "Dalje"));
			out.add(Ui.dialog(20000));
		} else {
			Ui.click(Ui.button(start, "OK"));
			Ui.waitFor(() -> start.firstNameField.isShowing(), 10000, "the form");
			Ui.onEdt(() -> {
				start.firstNameField.setText("Ana");
				start.lastNameField.setText("Horvat");
				start.addressField.setText("Ilica 1");
				start.cityField.setText("Zagreb");
				start.operatorBox.setSelectedIndex(1);
				start.speedField.setText(args[1]);
				start.contractDateField.setText("1.1.2020.");
				return null;
			});
			Ui.click(Ui.button(start, "Dalje"));
			Ui.waitFor(() -> start.keyField.isShowing(), 20000, "the key screen");
			// The printed key lets MeasurementTest continue the same cycle in its second run.
			out.add("key " + start.keyField.getText());
			Ui.click(Ui.button(start, "Dalje"));
		}
		// the start window's handler makes the one MainWindow: ask for it after that handler
		MainWindow form = Ui.onEdt(MainWindow::getInstance);
		Ui.waitFor(() -> form.isShowing() && form.getCycleId() != null, 20000, "the measurement window");
		// the start window's steps wrote to the status lines; opening the window empties them
		out.add("opened '" + Ui.onEdt(() -> form.titleLabel.getText() + form.statusValueLabel.getText()) + "'");
		form.remarkField.setText("mjereno iz testa");
		Ui.click(form.startButton);
		// the results, then whatever the end of the cycle shows
		out.add(Ui.dialog(600000));
		// Collects the end-of-cycle dialogs until none is left or the complaint dialog appears.
		// The complaint dialog is reported, not read.
		while (Ui.showingDialog(ComplaintDialog.class) == null && Ui.showingDialog(null) != null) {
			out.add(Ui.dialog(1000));
		}
		// A dialog that opens late is caught after these 3 s.
		Thread.sleep(3000);
		if (Ui.showingDialog(null) != null && Ui.showingDialog(ComplaintDialog.class) == null) {
			out.add(Ui.dialog(1000));
		}
		out.add("complaint dialog " + (Ui.showingDialog(ComplaintDialog.class) != null));
		out.add("cycle " + form.getCycleId());
		out.add("report " + form.resultFilePath);
		out.add("speed " + form.speedLabel.getText() + " | " + form.packetLossLabel.getText() + " | "
				+ form.speedValueLabel.getText());
		out.add("progress " + form.progressBar.getValue() + " cpu " + form.cpuValueLabel.getText() + " mem "
				+ form.memValueLabel.getText());
		out.add("warnings " + form.warningArea.getText().trim());
		out.add("log " + form.logArea.getText());
		Files.write(Paths.get(args[0]), out);
		// The Swing windows would keep the JVM running. measure expects exit status 0.
		System.exit(0);
	}
}
