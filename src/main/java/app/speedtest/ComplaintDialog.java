/*
 * Builds a dialog for sending a speed complaint about one measurement cycle, using the database
 * web service for every lookup. The constructor first runs query 52 for the cycle, and its answer
 * decides whether the operator part of the window is shown. buildWindow then fills the operator
 * list from query 2 and preselects the user's saved operator from query 49. Button listeners
 * receive this dialog and use its shared fields: webService, apiClient, savePath, operatorIndex
 * and operatorId.
 */
package app.speedtest;

import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;
import javax.xml.rpc.Service;

@SuppressWarnings("serial")
public final class ComplaintDialog extends JDialog {
///////////// MEMBER VARIABLES /////////////////////////////////////////
	String savePath;
	String operatorId;
	private final String cycleId;
	String operatorIndex;
	/**
	 * This field is static, so every new dialog overwrites the key for all instances; buildWindow
	 * reads it for query 49.
	 */
	private static String operatorKey = "";
	private Boolean hasOperator;
	ServerHttpClient apiClient;
	/**
	 * This is null when the WSDL could not be loaded, and every later callService on it then
	 * depends on that.
	 */
	final Service webService;  // WSDL web service

	public ComplaintDialog(final String message, final String title, final String cycleId,
			final String operatorKey) {
		// A null owner makes this a top-level dialog that is not tied to any frame.
		super((Frame) null);

		this.hasOperator = false;
		apiClient = new ServerHttpClient(MainWindow.getInstance());

		// Initialize the instance web service
		webService = ArpScanner.createService();

		ComplaintDialog.operatorKey = operatorKey;
		this.cycleId = cycleId;

		final ComplaintDialog dialog = this;

		// Requests are 32-slot positional arrays: slot 0 holds the query number and other slots
		// hold its parameters.
		Object[] serviceRequest = new Object[32];
		serviceRequest[0] = 52;  // query type 52
		serviceRequest[1] = dialog.cycleId.trim();
		// String.valueOf turns a failed call's null into the text "null", which is why the check
		// below also rejects "null".
		final String operatorSelection = String.valueOf(ArpScanner.callService(
				dialog.webService, "executeSQLQuery", serviceRequest));

		final String selectedOperator = operatorSelection;
		if (operatorSelection != null && !selectedOperator.isEmpty()
				&& !selectedOperator.trim().isEmpty() && !selectedOperator.equals("null"))
			dialog.hasOperator = true;  // shows the operator section of the window

		// This must run after hasOperator is set, because buildWindow reads it to decide which
		// controls to add.
		this.buildWindow(message, title, cycleId);
	}

	private void buildWindow(final String message, final String title, final String cycleId) {
		this.createRootPane();
		this.setTitle(title);
		this.setResizable(false);

		// Window content section
		final URL iconURL = bwmStart.class.getResource("/bwm/info_icon.jpg");
		final ImageIcon icon = new ImageIcon(iconURL);

		final JButton downloadButton = new JButton("Preuzmi sva mjerenja u PDF-u");
		downloadButton.addActionListener(new PdfDownloadListener(this, cycleId));

		final JButton btnIzlaz = new JButton("Izlaz");
		btnIzlaz.addActionListener(new ExitListener(this));

		final JButton btnPoslatimailom = new JButton(
				"Pošalji prigovor (sva mjerenja u PDF-u) na mail operatora");
		btnPoslatimailom.addActionListener(new ComplaintMailListener(this, cycleId));

		final JComboBox operatorsCombo = new JComboBox();
		operatorsCombo.setBounds(50, 450, 296, 32);

		// Query 2 returns the operators separated by '|' to populate the ComboBox
		Object[] query2 = new Object[32];
		query2[0] = 2;

		final String combovalue = String.valueOf(ArpScanner.callService(
				webService, "executeSQLQuery", query2));

		// An answer of "A|B|C" gives three entries, while a failed call adds the single entry
		// "null".
		final String[] items = combovalue.split("\\|");
		for (final String item : items) {
			operatorsCombo.addItem(item);
		}

		// Query 49 returns the saved operator number of the user, counted from 1
		Object[] type49 = new Object[32];
		type49[0] = 49;
		type49[20] = operatorKey;
		final String saved_operator_index = String.valueOf(ArpScanner.callService(
				webService, "executeSQLQuery", type49));
		int operatorIndexInt = 0;
		try {
			operatorIndexInt = Integer.parseInt(saved_operator_index);
		} catch (NumberFormatException e) {
			// no saved operator: none is selected
		}
		// This turns the 1-based saved number into a combo index, so "3" selects index 2, and an
		// unparsable answer gives -1, which selects nothing.
		operatorIndexInt--;
		this.operatorIndex = Integer.toString(operatorIndexInt);

		operatorsCombo.setSelectedIndex(Integer.valueOf(this.operatorIndex));

		final JButton yesButton = new JButton("OK");
		yesButton.addActionListener(new OperatorSaveListener(this, operatorsCombo, cycleId));

		final String text7 = ("Prigovor operatoru možete poslati mailom klikom na donji gumb !");
		setLayout(new FlowLayout(FlowLayout.LEFT));

		// An index of -1 appends each component, so the controls appear in the order they are
		// added.
		getContentPane().add(new JLabel(icon), -1);
		getContentPane().add(new JLabel(message), -1);
		// The prompt, operator list, OK button and mail button appear only when query 52 returned
		// a real value.
		if (this.hasOperator) {
			getContentPane().add(new JLabel(text7), -1);
			getContentPane().add(new JLabel("<html><br>Molimo potvrdite operatora kojem će se poslati prigovor</html>"), -1);
			getContentPane().add(operatorsCombo, -1);
			getContentPane().add(yesButton, -1);
			getContentPane().add(btnPoslatimailom, -1);
		}
		getContentPane().add(downloadButton, -1);
		getContentPane().add(btnIzlaz, -1);
		setSize(500, 550);
		// Closing the window only disposes this dialog, while the Izlaz button's listener ends the
		// whole program.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Center window on screen 
		setLocationRelativeTo(null);
	}

	/**
	 * Opens the given URL in the default browser.
	 */
	public static void openUrl(final String url) {
		// Any failure, such as a malformed URL or a desktop without browse support, is printed and
		// ignored.
		try {
			Desktop.getDesktop().browse(new URL(url).toURI());
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

}
