/*
 * Runs the start-up wizard of a speed-measurement client. It is one frame whose CardLayout holds
 * five panels: terms, cycle choice, customer form, resume identifier and generated key. Button
 * handlers switch between these panels by name. The constructor builds every panel, runs
 * initFormLayout after pack() to place the form and fill the operator list, shows the terms card
 * and then checks the application version with the server. Every server call goes through
 * ArpScanner.callService with a 32-slot parameter array; slot 0 selects the query and the other
 * slots carry its arguments. A new cycle is registered and given an 8-character key that is
 * written to a file and shown on screen, while an entered key resumes an existing cycle; cycleId
 * carries the new cycle's id from the form handler to the key card's handler.
 */
package app.speedtest;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.xml.rpc.Service;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The handler methods and many components are package-private rather than private, so classes in
 * the same package can reach them; the listener objects built in the constructor are given this
 * frame for that purpose.
 */
@SuppressWarnings("serial")
public class bwmStart extends JFrame {
	
	
	//radni direktorij
	final String dataDir = System.getProperty("user.home") + System.getProperty("file.separator") + ConfigKey.userDir.getValue();
	
	/**
	 * Created during field initialisation, before the constructor body runs, so it is ready for
	 * the version check and operator query; every server call in this class goes through this one
	 * instance.
	 */
	final Service service = ArpScanner.createService();
	/**
	 * Filled by query 48 in nextButtonActionPerformed and sent in slot 20 of query 5.
	 */
	String operatorKey; //oznaka odabranog operatora dobivena sa servera
	
	JRadioButton personRadio, companyRadio;
	private ButtonGroup cycleChoiceGroup, personTypeGroup;
	private JButton nextButton, identifierNextButton, okButton, backButton, identifierBackButton, 
	        keyNextButton, choiceCancelButton, cancelButton, acceptButton;
	JComboBox operatorBox;
	JTextField keyField;
	JLabel identifierPromptLabel, keyInfoLabel;
	private JLabel backgroundLabel1, backgroundLabel2, backgroundLabel3, backgroundLabel4;
	JTextField addressField, phoneField, cityField, firstNameField;
	JTextField identifierField;
	JLabel firstNameLabel;
	private JLabel addressLabel, phoneLabel, cityLabel, contactPhoneLabel, operatorLabel, speedLabel, errorLabel, usernameLabel;
	JRadioButton newCycleRadio, continueRadio;
	JTextField contactPhoneField;
	JTextField speedField;
	JPanel cardPanel, formPanel;
	private JPanel identifierPanel, choicePanel, keyPanel, termsPanel;
	private JLabel mbitLabel;
	JLabel lastNameLabel;
	JTextField lastNameField;
	JTextField usernameField;
	JTextField emailField;
	private JLabel emailHintLabel;
	
	CardLayout cardLayout;
	private JScrollPane scrollPane;
	private JEditorPane termsEditor;
	JFormattedTextField contractDateField;
	
	/**
	 * Set only after a new cycle has been registered in nextButtonActionPerformed, and read by
	 * keyNextButtonActionPerformed. The resume path keeps its cycle id in a local variable instead
	 * and leaves this field unset.
	 */
	String cycleId; //id trenutnog ciklusa mjerenja
	
	/**
	 * Builds all five cards, packs the frame, runs initFormLayout, shows the terms card and only
	 * then checks the version. The operator list is therefore fetched before a version mismatch
	 * can end the program.
	 */
	public bwmStart() {
		
		cycleChoiceGroup = new ButtonGroup();
		personTypeGroup = new ButtonGroup();
		
		cardPanel = new JPanel();
		formPanel = new JPanel();
		formPanel.setBackground(Color.WHITE);
		firstNameField = new JTextField();
		firstNameLabel = new JLabel();
		lastNameField = new JTextField();
		lastNameLabel = new JLabel();
		addressLabel = new JLabel();
		addressField = new JTextField();
		cityLabel = new JLabel();
		cityField = new JTextField();
		phoneLabel = new JLabel();
		phoneField = new JTextField();
		contactPhoneLabel = new JLabel();
		contactPhoneField = new JTextField();
		nextButton = new JButton();
		operatorLabel = new JLabel();
		operatorBox = new JComboBox();
		operatorBox.setBackground(Color.WHITE);
		usernameLabel = new JLabel();
		usernameField = new JTextField();
		backButton = new JButton();
		speedLabel = new JLabel();
		speedField = new JTextField();
		// Key events on the speed field go to checkSpeedInput through a listener that holds this
		// frame.
		speedField.addKeyListener(new SpeedKeyListener(this));
		// Uses the same pattern, including the trailing dot, that nextButtonActionPerformed parses
		// with when the form is saved.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy.");
		contractDateField = new JFormattedTextField(sdf);
		// Key events on the date field go to checkDateInput.
		contractDateField.addKeyListener(new DateKeyListener(this));
		mbitLabel = new JLabel();
		mbitLabel.setText("  Mbit/s");
		personRadio = new JRadioButton("fizička osoba");
		personRadio.addActionListener(new PersonRadioListener(this));
		// The person form is the default, so the last-name row starts visible and counts as
		// required in the form check.
		personRadio.setSelected(true);
		personRadio.setOpaque(false);
		companyRadio = new JRadioButton("pravna osoba");
		companyRadio.addActionListener(new CompanyRadioListener(this));
		companyRadio.setOpaque(false);
		identifierPanel = new JPanel();
		identifierPanel.setBackground(Color.WHITE);
		identifierField = new JTextField();
		identifierPromptLabel = new JLabel();
		identifierNextButton = new JButton();
	    identifierBackButton = new JButton();
		backgroundLabel2 = new JLabel();
		choicePanel = new JPanel();
		choicePanel.setBackground(Color.WHITE);
		okButton = new JButton();
		newCycleRadio = new JRadioButton();
		continueRadio = new JRadioButton();
		choiceCancelButton = new JButton();
		errorLabel = new JLabel();
		backgroundLabel3 = new JLabel();
		keyPanel = new JPanel();
		keyPanel.setBackground(Color.WHITE);
		keyField = new JTextField();
		keyField.setBackground(Color.WHITE);
		// Read-only, so the generated key can be selected and copied but not changed.
		keyField.setEditable(false);
		keyInfoLabel = new JLabel();
		keyNextButton = new JButton();
		backgroundLabel4 = new JLabel();
		termsPanel = new JPanel();
		termsPanel.setBackground(SystemColor.control);
		acceptButton = new JButton();
		cancelButton = new JButton();
		scrollPane = new JScrollPane();
		termsEditor = new JEditorPane();

		// EXIT_ON_CLOSE means closing this wizard ends the whole program, not just this window.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setBounds(new Rectangle(0, 0, 800, 600));
		// Fixed size, because the form uses absolute positions that do not follow a resize.
		setResizable(false);

		cardPanel.setOpaque(false);
		cardPanel.setPreferredSize(new Dimension(830, 630));
		// Each panel is added later under a name from card1 to card5, and the handlers switch
		// between them by that name through cardLayout.
		cardPanel.setLayout(new CardLayout());

		formPanel.setPreferredSize(new Dimension(800, 600));
		// Null layout: every form component is placed with setBounds, and initFormLayout later
		// overwrites many of the positions set below.
		formPanel.setLayout(null);

		// The chain of setNextFocusableComponent calls sets the Tab order on the null-layout form:
		// first name, last name, address, city, phone, contact phone, username, operator, then
		// speed.
		firstNameField.setNextFocusableComponent(lastNameField);
		firstNameField.setPreferredSize(new Dimension(150, 22));
		firstNameField.addActionListener(new FirstNameActionListener(this));
		
		contractDateField.setBounds(140, 255, 200, 24);
		formPanel.add(contractDateField);
		contractDateField.setColumns(10);
		
		JLabel lblDatumUgovora = new JLabel("*Datum ugovora:");
		lblDatumUgovora.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDatumUgovora.setBounds(29, 257, 106, 22);
		formPanel.add(lblDatumUgovora);
		
		JLabel emailLabel = new JLabel();
		emailLabel.setText("** Email:");
		emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		emailLabel.setBounds(365, 220, 120, 24);
		formPanel.add(emailLabel);
		
		// Email is not part of the required-field check and is sent in slot 27 of query 5.
		emailField = new JTextField();
		emailField.setBounds(490, 220, 200, 24);
		formPanel.add(emailField);
		formPanel.add(firstNameField);
		firstNameField.setBounds(137, 93, 600, 39);
		
		emailHintLabel = new JLabel("<html>** molimo Vas da upišete Vašu adresu e-pošte ako želite podnijeti prigovor putem aplikacije !</html>");
		emailHintLabel.setBounds(129, 327, 611, 24);
		formPanel.add(emailHintLabel);
		firstNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		firstNameLabel.setText("*Ime:");
		firstNameLabel.setPreferredSize(new Dimension(150, 22));
		formPanel.add(firstNameLabel);
		firstNameLabel.setBounds(12, 93, 600, 39);

		lastNameField.setNextFocusableComponent(addressField);
		lastNameField.setPreferredSize(new Dimension(150, 22));
		formPanel.add(lastNameField);
		lastNameField.setBounds(137, 118, 600, 39);

		lastNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lastNameLabel.setText("*Prezime:");
		formPanel.add(lastNameLabel);
		lastNameLabel.setBounds(12, 118, 600, 39);

		addressLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		addressLabel.setText("*Adresa i kućni broj:");
		addressLabel.setNextFocusableComponent(cityField);
		formPanel.add(addressLabel);
		addressLabel.setBounds(12, 143, 600, 39);

		addressField.setNextFocusableComponent(cityField);
		addressField.setPreferredSize(new Dimension(150, 22));
		formPanel.add(addressField);
		addressField.setBounds(137, 143, 600, 39);

		cityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		cityLabel.setText("*Grad:");
		cityLabel.setNextFocusableComponent(phoneLabel);
		formPanel.add(cityLabel);
		cityLabel.setBounds(12, 168, 600, 39);

		cityField.setNextFocusableComponent(phoneField);
		cityField.setPreferredSize(new Dimension(150, 22));
		formPanel.add(cityField);
		cityField.setBounds(137, 168, 600, 39);

		phoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		phoneLabel.setText("Fiksni tel broj:");
		phoneLabel.setNextFocusableComponent(contactPhoneField);
		formPanel.add(phoneLabel);
		phoneLabel.setBounds(12, 193, 80, 40);

		phoneField.setNextFocusableComponent(contactPhoneField);
		phoneField.setOpaque(false);
		phoneField.addActionListener(new PhoneActionListener(this));
		formPanel.add(phoneField);
		phoneField.setBounds(137, 193, 69, 22);

		contactPhoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		contactPhoneLabel.setText("Kontakt tel. broj:");
		formPanel.add(contactPhoneLabel);
		contactPhoneLabel.setBounds(332, 93, 80, 40);

		contactPhoneField.setNextFocusableComponent(usernameField);
		contactPhoneField.addActionListener(new ContactPhoneActionListener(this));
		formPanel.add(contactPhoneField);
		contactPhoneField.setBounds(487, 93, 69, 22);

		nextButton.setText("Dalje");
		nextButton.addActionListener(new NextActionListener(this));
		formPanel.add(nextButton);
		nextButton.setBounds(730, 370, 61, 25);

		operatorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		operatorLabel.setText("*Operator:");
		formPanel.add(operatorLabel);
		operatorLabel.setBounds(332, 143, 80, 40);

		// The drop-down shows up to 100 rows before it scrolls.
		operatorBox.setMaximumRowCount(100);
		operatorBox.setNextFocusableComponent(speedField);
		formPanel.add(operatorBox);
		operatorBox.setBounds(490, 160, 300, 24);

		usernameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		usernameLabel.setText("Korisničko ime:");
		formPanel.add(usernameLabel);
		usernameLabel.setBounds(332, 118, 80, 40);

		usernameField.setNextFocusableComponent(operatorBox);
		usernameField.addActionListener(new UsernameActionListener(this));
		formPanel.add(usernameField);
		usernameField.setBounds(487, 118, 69, 22);

		backButton.setText("Natrag");
		backButton.setMaximumSize(null);
		backButton.setMinimumSize(null);
		backButton.setPreferredSize(null);
		backButton.setRequestFocusEnabled(false);
		// Going back from the form returns to the cycle-choice card.
		backButton.addActionListener(new BackActionListener(this));
		formPanel.add(backButton);
		backButton.setBounds(610, 370, 71, 25);

		speedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		speedLabel.setText("* Ugovorena brzina:");
		formPanel.add(speedLabel);
		speedLabel.setBounds(332, 168, 140, 40);

		formPanel.add(speedField);
		speedField.setColumns(10);
		formPanel.add(mbitLabel);
		speedField.setBounds(490, 190, 100, 24);

		personRadio.setBounds(140, 29, 127, 25);
		formPanel.add(personRadio);
		personTypeGroup.add(personRadio);
		
		companyRadio.setBounds(287, 29, 127, 25);
		formPanel.add(companyRadio);
		personTypeGroup.add(companyRadio);

		// The form is card1, reached from the choice card when a new cycle is chosen.
		cardPanel.add(formPanel, "card1");
		
		JLabel lblObavezno = new JLabel("* obavezno polje (datum ugovora upišite u obliku 1.1.2017.)");
		lblObavezno.setBounds(137, 306, 477, 16);
		formPanel.add(lblObavezno);

		backgroundLabel1 = new JLabel();
		// The background is added after all the fields. With a null layout, a component added
		// later is painted beneath the earlier ones, so this full-panel image stays behind the
		// fields.
		backgroundLabel1.setIcon(new ImageIcon(bwmStart.class.getResource("/bwm/hakometar.png")));
		formPanel.add(backgroundLabel1);
		backgroundLabel1.setBounds(0, 0, 800, 600);

		identifierPanel.setPreferredSize(new Dimension(800, 600));

		identifierField.setFont(new Font("Tahoma", Font.PLAIN, 18));
		identifierField.setHorizontalAlignment(SwingConstants.CENTER);
		// Enter and input-method events on the identifier field are given to listeners that hold
		// this frame; the Next button calls identifierNextButtonActionPerformed.
		identifierField.addActionListener(new IdentifierActionListener(this));
		identifierField.addInputMethodListener(new IdentifierInputMethodListener(this));

		identifierPromptLabel.setFont(new Font("Arial", 0, 14));
		
		identifierPromptLabel.setHorizontalAlignment(SwingConstants.CENTER);

		identifierNextButton.setText("Dalje");
		identifierNextButton.setPreferredSize(null);

		identifierNextButton.addActionListener(new IdentifierNextActionListener(this));
		
		identifierBackButton.setText("Natrag");
		identifierBackButton.setMargin(null);
		identifierBackButton.setMaximumSize(null);
		identifierBackButton.setMinimumSize(null);
		identifierBackButton.setPreferredSize(null);
		identifierBackButton.addActionListener(new IdentifierBackActionListener(this));

		backgroundLabel2.setIcon(new ImageIcon(bwmStart.class.getResource("/bwm/hakometar.png")));

		// The background label sits in its own parallel group that spans the panel, so it overlaps
		// the prompt, field and buttons instead of being placed beside them.
		GroupLayout identifierPanelLayout = new GroupLayout(identifierPanel);
		identifierPanel.setLayout(identifierPanelLayout);
		identifierPanelLayout.setHorizontalGroup(
				identifierPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(identifierPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(identifierPanelLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(identifierPanelLayout.createSequentialGroup()
										.addComponent(identifierBackButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(ComponentPlacement.RELATED, 576, Short.MAX_VALUE)
										.addComponent(identifierNextButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addContainerGap())
										.addGroup(Alignment.TRAILING, identifierPanelLayout.createSequentialGroup()
												.addComponent(identifierField, GroupLayout.PREFERRED_SIZE, 177, GroupLayout.PREFERRED_SIZE)
												.addGap(309, 309, 309))))
												.addGroup(identifierPanelLayout.createSequentialGroup()
														.addGap(33, 33, 33)
														.addComponent(identifierPromptLabel, GroupLayout.PREFERRED_SIZE, 737, GroupLayout.PREFERRED_SIZE)
														.addContainerGap(30, Short.MAX_VALUE))
														.addGroup(identifierPanelLayout.createParallelGroup(Alignment.LEADING)
																.addGroup(identifierPanelLayout.createSequentialGroup()
																		.addGap(0, 0, Short.MAX_VALUE)
																		.addComponent(backgroundLabel2)
																		.addGap(0, 0, Short.MAX_VALUE)))
				);
		identifierPanelLayout.setVerticalGroup(
				identifierPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(identifierPanelLayout.createSequentialGroup()
						.addGap(92, 92, 92)
						.addComponent(identifierPromptLabel, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addComponent(identifierField, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED, 140, Short.MAX_VALUE)
						.addGroup(identifierPanelLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(identifierNextButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(identifierBackButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
								.addContainerGap())
								.addGroup(identifierPanelLayout.createParallelGroup(Alignment.LEADING)
										.addGroup(identifierPanelLayout.createSequentialGroup()
												.addGap(0, 0, Short.MAX_VALUE)
												.addComponent(backgroundLabel2)
												.addGap(0, 0, Short.MAX_VALUE)))
				);

		// card2 is the resume card, where the user types the key from an earlier run.
		cardPanel.add(identifierPanel, "card2");

		choicePanel.setPreferredSize(new Dimension(800, 600));

		okButton.setText("OK");
		okButton.setPreferredSize(null);
		okButton.addActionListener(new OkActionListener(this));
		
		// Both radios share one ButtonGroup, so exactly one of new cycle or continue is selected,
		// with new cycle as the default; okButtonActionPerformed branches on them.
		cycleChoiceGroup.add(newCycleRadio);
		newCycleRadio.setFont(new Font("Arial", Font.PLAIN, 16));
		newCycleRadio.setSelected(true);
		newCycleRadio.setText("započni novi ciklus mjerenja 3u5");
		newCycleRadio.setOpaque(false);

		cycleChoiceGroup.add(continueRadio);
		continueRadio.setFont(new Font("Arial", Font.PLAIN, 16));
		continueRadio.setText("nastavi mjerenja");
		continueRadio.setOpaque(false);

		choiceCancelButton.setText("Odustani");
		choiceCancelButton.addActionListener(new ChoiceCancelActionListener(this));

		errorLabel.setFont(new Font("Arial", Font.BOLD, 16));
		errorLabel.setForeground(new Color(255, 51, 51));
		errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		backgroundLabel3.setIcon(new ImageIcon(bwmStart.class.getResource("/bwm/hakometar.png")));

		GroupLayout choicePanelLayout = new GroupLayout(choicePanel);
		choicePanel.setLayout(choicePanelLayout);
		choicePanelLayout.setHorizontalGroup(
				choicePanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(choicePanelLayout.createSequentialGroup()
						.addGap(28, 28, 28)
						.addComponent(errorLabel, GroupLayout.PREFERRED_SIZE, 746, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(26, Short.MAX_VALUE))
						.addGroup(Alignment.TRAILING, choicePanelLayout.createSequentialGroup()
								.addContainerGap(265, Short.MAX_VALUE)
								.addGroup(choicePanelLayout.createParallelGroup(Alignment.LEADING)
										.addGroup(choicePanelLayout.createSequentialGroup()
												.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
												.addGap(26, 26, 26).addComponent(choiceCancelButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
												.addComponent(newCycleRadio)
												.addComponent(continueRadio))
												.addGap(276, 276, 276))
												.addGroup(choicePanelLayout.createParallelGroup(Alignment.LEADING)
														.addGroup(choicePanelLayout.createSequentialGroup()
																.addGap(0, 0, Short.MAX_VALUE)
																.addComponent(backgroundLabel3)
																.addGap(0, 0, Short.MAX_VALUE)))
				);
		choicePanelLayout.setVerticalGroup(
				choicePanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(choicePanelLayout.createSequentialGroup()
						.addGap(48, 48, 48)
						.addComponent(errorLabel, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
						.addGap(47, 47, 47)
						.addComponent(newCycleRadio)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(continueRadio)
						.addGap(47, 47, 47)
						.addGroup(choicePanelLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(choiceCancelButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE).addComponent(okButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
								.addContainerGap(150, Short.MAX_VALUE))
								.addGroup(choicePanelLayout.createParallelGroup(Alignment.LEADING)
										.addGroup(choicePanelLayout.createSequentialGroup()
												.addGap(0, 0, Short.MAX_VALUE)
												.addComponent(backgroundLabel3)
												.addGap(0, 0, Short.MAX_VALUE)))
				);

		// card3 is the cycle choice, reached after the terms are accepted and from both Back
		// buttons.
		cardPanel.add(choicePanel, "card3");

		keyPanel.setPreferredSize(new Dimension(800, 600));

		keyField.setFont(new Font("Arial", 0, 24));
		keyField.setForeground(new Color(255, 0, 0));
		keyField.setHorizontalAlignment(SwingConstants.CENTER);
		// Placeholder text; nextButtonActionPerformed replaces it with the generated key before
		// this card is shown.
		keyField.setText("kljuc");
		keyField.setPreferredSize(new Dimension(300, 40));

		keyInfoLabel.setFont(new Font("Arial", 0, 15));
		keyInfoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		keyInfoLabel.setFocusable(false);
		keyInfoLabel.setPreferredSize(new Dimension(530, 40));

		keyNextButton.setText("Dalje");
		keyNextButton.setMargin(null);
		keyNextButton.setMaximumSize(null);
		keyNextButton.setMinimumSize(null);
		keyNextButton.setPreferredSize(null);
		// Clicking this button does not run an input verifier on the component that currently has
		// focus.
		keyNextButton.setVerifyInputWhenFocusTarget(false);

		keyNextButton.addActionListener(new KeyNextActionListener(this));

		backgroundLabel4.setIcon(new ImageIcon(bwmStart.class.getResource("/bwm/hakometar.png")));

		GroupLayout keyPanelLayout = new GroupLayout(keyPanel);
		keyPanel.setLayout(keyPanelLayout);
		keyPanelLayout.setHorizontalGroup(
				keyPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(keyPanelLayout.createSequentialGroup()
						.addContainerGap(63, Short.MAX_VALUE)
						.addGroup(keyPanelLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(Alignment.TRAILING, keyPanelLayout.createSequentialGroup()
										.addComponent(keyInfoLabel, GroupLayout.PREFERRED_SIZE, 681, GroupLayout.PREFERRED_SIZE)
										.addGap(56, 56, 56))
										.addGroup(Alignment.TRAILING, keyPanelLayout.createSequentialGroup()
												.addComponent(keyField, GroupLayout.PREFERRED_SIZE, 270, GroupLayout.PREFERRED_SIZE)
												.addGap(261, 261, 261))
												.addGroup(Alignment.TRAILING, keyPanelLayout.createSequentialGroup()
														.addComponent(keyNextButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
														.addContainerGap()))
														)
														.addGroup(keyPanelLayout.createParallelGroup(Alignment.LEADING)
																.addGroup(keyPanelLayout.createSequentialGroup()
																		.addGap(0, 0, Short.MAX_VALUE)
																		.addComponent(backgroundLabel4)
																		.addGap(0, 0, Short.MAX_VALUE)))
				);
		keyPanelLayout.setVerticalGroup(
				keyPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(keyPanelLayout.createSequentialGroup()
						.addGap(150, 150, 150)
						.addComponent(keyInfoLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(keyField, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED, 129, Short.MAX_VALUE)
						.addComponent(keyNextButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
						.addGroup(keyPanelLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(keyPanelLayout.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(backgroundLabel4)
										.addGap(0, 0, Short.MAX_VALUE)))
				);

		// card4 shows the new key and leads on to the main window.
		cardPanel.add(keyPanel, "card4");

		termsPanel.setPreferredSize(new Dimension(800, 600));

		acceptButton.setText("Prihvati");
		// The action command differs from the visible label, so code that reads getActionCommand
		// sees this value and not the button text.
		acceptButton.setActionCommand("Prihvaćam");
		acceptButton.addActionListener(new AcceptActionListener(this));

		cancelButton.setText("Odustani");
		cancelButton.addActionListener(new CancelActionListener(this));

		termsEditor.setEditable(false);
		termsEditor.setFont(new java.awt.Font("Tahoma", 0, 12));
		termsEditor.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		scrollPane.setViewportView(termsEditor);

		GroupLayout termsPanelLayout = new GroupLayout(termsPanel);
		termsPanel.setLayout(termsPanelLayout);
		termsPanelLayout.setHorizontalGroup(
				termsPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(termsPanelLayout.createSequentialGroup()
						.addGroup(termsPanelLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(termsPanelLayout.createSequentialGroup()
										.addGap(281, 281, 281)
										.addComponent(acceptButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addGap(33, 33, 33)
										.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
										.addGroup(termsPanelLayout.createSequentialGroup()
												.addContainerGap()
												.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 776, Short.MAX_VALUE)))
												.addContainerGap())
				);

		termsPanelLayout.setVerticalGroup(
				termsPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, termsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE)
						.addGap(18, 18, 18)
						.addGroup(termsPanelLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
								.addComponent(acceptButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
								.addContainerGap())
				);

		// card5 holds the terms and is the first card shown.
		cardPanel.add(termsPanel, "card5");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addComponent(cardPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addComponent(cardPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				);

		// pack() must come before initFormLayout. That method places buttons and labels from
		// formPanel.getWidth() and getHeight(), which are still zero until the frame is laid out.
		pack();
		initFormLayout();

		cardLayout = (CardLayout) cardPanel.getLayout();
		// The terms card comes first; the user reaches the cycle choice only through
		// acceptButtonActionPerformed.
		cardLayout.show(cardPanel, "card5");

		setLocationRelativeTo(null);
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

		//provjera verzije aplikacije na serveru
		Object[] parameters = new Object[32];
		// Query 1 returns the server's version. Any result not equal to the configured value,
		// including one of another type, shows a warning and ends the program with status 128.
		parameters[0] = 1;
		Object verzija = ArpScanner.callService(service, "executeSQLQuery", parameters);
		
		if (!verzija.equals((ConfigKey.verzija.getValue()))) {
			JOptionPane.showMessageDialog(null, "Na serveru postoji novija verzija aplikacije !", "Upozorenje", JOptionPane.ERROR_MESSAGE);
            System.exit(128);
		}
	}
	
	/**
	 * Places the form in two columns at 30-pixel row spacing: left labels 120 wide at x 15 with
	 * fields 200 wide at x 140, right labels 150 wide at x 335 with fields at x 490. It also fills
	 * the operator list from the server, places the buttons from the packed panel size and loads
	 * the terms HTML.
	 */
	private void initFormLayout() {
		firstNameLabel.setBounds(15, 100, 120, 24);
		firstNameField.setBounds(140, 100, 200, 24);
		lastNameLabel.setBounds(15, 130, 120, 24);
		lastNameField.setBounds(140, 130, 200, 24);
		addressLabel.setBounds(15, 160, 120, 24);
		addressField.setBounds(140, 160, 200, 24);
		cityLabel.setBounds(15, 190, 120, 24);
		cityField.setBounds(140, 190, 200, 24);
		phoneLabel.setBounds(15, 220, 120, 24);
		phoneField.setBounds(140, 220, 200, 24);
		
		contactPhoneLabel.setBounds(335, 100, 150, 24);
		contactPhoneField.setBounds(490, 100, 200, 24);
		usernameLabel.setBounds(335, 130, 150, 24);
		usernameField.setBounds(490, 130, 200, 24);
		operatorLabel.setBounds(335, 160, 150, 24);
		operatorBox.setBounds(490, 160, 270, 24);
		speedLabel.setBounds(335, 190, 150, 24);
		speedField.setBounds(490, 190, 100, 24);
		mbitLabel.setBounds(590, 190, 100, 24);
		
		//popis operatora sa servera
		Object[] parameters = new Object[32];
		// Query 2 returns all operators as one string separated by pipes. The pipe is escaped
		// because split takes a regex, and a bare | would split between every character.
		parameters[0] = 2;
        String result = String.valueOf(ArpScanner.callService(service, "executeSQLQuery", parameters));
        String[] operators = result.split("\\|");
        // A blank first entry keeps index 0 meaning nothing chosen. nextButtonActionPerformed
        // rejects index 0 and sends the selected index itself as the operator number, so index 1
        // stands for the first operator listed here.
        operatorBox.addItem("");
        for (String s : operators) {
        	operatorBox.addItem(s);
		}
        
        // The button sits 120 pixels from the right edge and 40 from the bottom; for a panel 800
        // wide and 600 high that gives x 680 and y 560, with a size of 100 by 22.
        nextButton.setBounds(formPanel.getWidth() - 120, formPanel.getHeight() - 40, 100, 22);
		backButton.setBounds(100 - backButton.getWidth(), formPanel.getHeight() - 40, 100, 22);
		
		// Centres horizontally with x = (panelWidth - labelWidth) / 2; for example, a panel 800
		// wide and a label 530 wide give x = 135.
		keyInfoLabel.setBounds((formPanel.getWidth() - keyInfoLabel.getWidth()) / 2, 270, keyInfoLabel.getWidth(), 40);
		keyField.setBounds((formPanel.getWidth() - keyField.getWidth()) / 2, 320, keyField.getWidth(), 40);
		
		// The content type must be set before setText so that the string is rendered as HTML and
		// not shown as plain markup.
		termsEditor.setContentType( "text/html" );
	    // The terms shown on the first card, as HTML that contains links.
	    termsEditor.setText("<html><body><b><p style='font-family:arial;color:black;font-size:14px;'>Poštovani korisnici!</p></b><p style='font-family:arial;color:black;font-size:10px;' align='justify'>Pokrenuli ste aplikaciju za ispitivanje kakvoće usluge širokopojasnog pristupa internetu. Rezultati mjerenja mogu vam poslužiti kao jedan od dokaza u postupku prigovora na kakvoću usluge. Prigovor se  podnosi pisanim putem operatoru u roku od 30 dana od dana pružanja usluge, odnosno u roku od 15 dana od dana saznanja za radnju ili propust operatora, uz koji prigovor prilažete rezultate mjerenja.<br><br>Upozorenja i pravila korištenja aplikacije HAKOMetar su:<br><br>Aplikacija prikuplja podatke o računalu s kojeg se izvršava te o lokalnoj mreži u kojoj se računalo nalazi. Korisnik pokretanjem ove aplikacije daje izričiti pristanak (odobrenje) pristupa predmetnim podacima od strane vlastitog operatora. Analizu prikupljenih podataka obavlja isključivo operator ili HAKOM. <br><br>Aplikacija je opisana u Tehničkom rješenju. <a href='http://www.hakom.hr/UserDocsImages/2012/Dokumenti/Izvedbeno%20rjesenje%20Hakometar-20121029.pdf'>Tehničko rješenje</a><br><br>Aplikaciju je potrebno izvršiti sukladno Pravilniku HAKOM-a <a href='http://www.hakom.hr/UserDocsImages/2011/propisi_pravilnici_zakoni/Pravilnik%20o%20na%C4%8Dinu%20i%20uvjetima%20obavljanja%20djelatnosti%20elektroni%C4%8Dkih%20komunikacijskih%20mre%C5%BEa%20i%20usluga.pdf'>http://www.hakom.hr</a> tri puta u roku od pet dana, najviše jedanput dnevno.<br><br>Ukoliko mjerenje završi bez upozorenja smatra se valjanim.<br><br>Računalo s kojeg se provodi mjerenje potrebno je izravno povezati s modemom operatora žičnom vezom te isključiti sve ostale uređaje u lokalnoj mreži. Potrebno je na računalu isključiti bežične i VPN veze te sve korisničke aplikacije osim aplikacije HAKOMetar. Prisustvo drugih uređaja u lokalnoj mreži ili drugih korisničkih aplikacija na računalu utječe na rezultate mjerenja i može ih učiniti nevažećim.<br><br>Popis podržanih inačica operacijskog sustava dostupan je ovdje: <a href='http://support.hyperic.com/display/SIGAR/Home;jsessionid=3874B6A4246532927D12F4ACE590D430'>http://support.hyperic.com</a><br><br>Pokretanje ove aplikacije uzrokuje preuzimanje određene količine podataka s Interneta. Ukoliko korisnik nema 'flat-rate' paket te mjesečni račun ovisi o količini prenesenih podataka mogući su dodatni troškovi koje će izvršavanje aplikacije izazvati. Podaci o količini prenesenih podataka ovisno o brzinama veze dostupni su na stranici <a href='http://www.hakom.hr/default.aspx?id=1144'>http://www.hakom.hr/default.aspx?id=1144</a> <br><br>Korisnik pokreće aplikaciju na vlastitu odgovornost.<br><br>Pokretanjem aplikacije korisnik potvrđuje da je pročitao i da prihvaća navedena upozorenja i pravila korištenja aplikacije HAKOMetar. </p><br><br></body></html>" );
	    // Moving the caret to 0 keeps the scroll pane at the top of the long text.
	    termsEditor.setCaretPosition(0);  
	    // Link clicks go to a HyperlinkHandler that holds this frame. The editor was made
	    // non-editable earlier, which Swing's HTML support needs before it fires hyperlink events.
	    termsEditor.addHyperlinkListener(new HyperlinkHandler(this));
	}
	
	public static void main(String args[]) {
		// Turns off all log4j output by setting the root logger level to OFF.
		Logger.getRootLogger().setLevel(Level.OFF);
		
		// Queues StartWindowLauncher on the Swing event dispatch thread rather than building the
		// UI on the main thread.
		SwingUtilities.invokeLater(new StartWindowLauncher());
	}

	//dozvoljen je samo jednoznamenkasti ili dvoznamenkasti broj
	void checkSpeedInput(KeyEvent event) {
		String text = speedField.getText();
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher matcher = pattern.matcher(text);
		boolean matches = matcher.matches();
		if (!matches) {
			System.out.println("Morate upisati broj!");
		}
		if (!matches || text.trim().length() > 2) {
			JOptionPane.showMessageDialog(formPanel, "Morate upisati max. dvoznamenkasti broj!", "Ugovorena brzina", JOptionPane.ERROR_MESSAGE);
			speedField.setText("");
		}
	}

	//dozvoljene su samo znamenke, tocka, backspace i delete
	void checkDateInput(KeyEvent event) {
		// Only the single typed character is checked, not the resulting text, so 1..2 passes here
		// and is left to the date parse at save time.
		char keyChar = event.getKeyChar();
		// Digits, backspace, DEL and the dot are let through; any other character shows the format
		// hint and the event is consumed.
		if ((keyChar < '0' || keyChar > '9') && keyChar != '\b' && keyChar != '\u007f' && keyChar != '.') {
			JOptionPane.showMessageDialog(formPanel, "Unesite datum u formatu '01.01.2017.'");
			event.consume();
		}
	}

	/**
	 * Restores the person layout, so the last-name row is visible again and required again in
	 * nextButtonActionPerformed.
	 */
	void personRadioActionPerformed(ActionEvent event) {
		firstNameLabel.setText("*Ime:");
		lastNameLabel.setVisible(true);
		lastNameField.setVisible(true);
	}

	/**
	 * Relabels the first field as a company name and hides the last-name row. The company check
	 * does not require a last name, but whatever text the hidden field holds is still sent in slot
	 * 14.
	 */
	void companyRadioActionPerformed(ActionEvent event) {
		firstNameLabel.setText("*Naziv firme:");
		lastNameLabel.setVisible(false);
		lastNameField.setVisible(false);
	}

	/**
	 * Checks the form, then makes a fixed series of server calls with one reused parameter array:
	 * query 3 registers the cycle, query 4 stores the key, query 48 resolves the operator and
	 * query 5 saves the customer data. Because the array is reused, slots filled for earlier calls
	 * are still set in the later ones. The key card is shown only when every step has finished
	 * without an exception.
	 */
	void nextButtonActionPerformed(ActionEvent event) {
		// The collector is tied to the main window singleton and supplies the primary IP and MAC
		// sent with query 3.
		NetworkInfoCollector clientInfo = new NetworkInfoCollector(MainWindow.getInstance());
		// A person needs first name, last name, address, city, an operator other than the blank
		// entry, speed and contract date; phone, contact phone, username and email are optional.
		boolean personIncomplete = !(firstNameField.getText().trim().length() != 0 && lastNameField.getText().trim().length() != 0
				&& addressField.getText().trim().length() != 0 && cityField.getText().trim().length() != 0
				&& operatorBox.getSelectedIndex() != 0 && speedField.getText().trim().length() != 0
				&& contractDateField.getText().trim().length() != 0);
		// A company needs the same fields except the last name.
		boolean companyIncomplete = !(firstNameField.getText().trim().length() != 0 && addressField.getText().trim().length() != 0
				&& cityField.getText().trim().length() != 0 && operatorBox.getSelectedIndex() != 0
				&& speedField.getText().trim().length() != 0 && contractDateField.getText().trim().length() != 0);
		// Starts out incomplete, so the form is rejected if neither radio button is selected.
		boolean incomplete = true;
		if (personRadio.isSelected()) {
			incomplete = personIncomplete;
		} else if (companyRadio.isSelected()) {
			incomplete = companyIncomplete;
		}
		if (incomplete) {
			JOptionPane.showMessageDialog(formPanel, "Popunite obavezna polja!", "Obavezna polja", JOptionPane.ERROR_MESSAGE);
			// Each field that can be required is turned yellow when empty and white otherwise.
			// This runs for the last-name field in both modes.
			if (firstNameField.getText().trim().length() == 0) {
				firstNameField.setBackground(Color.yellow);
			} else {
				firstNameField.setBackground(Color.white);
			}
			if (lastNameField.getText().trim().length() == 0) {
				lastNameField.setBackground(Color.yellow);
			} else {
				lastNameField.setBackground(Color.white);
			}
			if (addressField.getText().trim().length() == 0) {
				addressField.setBackground(Color.yellow);
			} else {
				addressField.setBackground(Color.white);
			}
			if (cityField.getText().trim().length() == 0) {
				cityField.setBackground(Color.yellow);
			} else {
				cityField.setBackground(Color.white);
			}
			if (operatorBox.getSelectedIndex() == 0) {
				operatorBox.setBackground(Color.yellow);
			} else {
				operatorBox.setBackground(Color.white);
			}
			if (speedField.getText().trim().length() == 0) {
				speedField.setBackground(Color.yellow);
			} else {
				speedField.setBackground(Color.white);
			}
			// Both paths return, so the save below is never reached while the form is incomplete.
			if (contractDateField.getText().trim().length() == 0) {
				contractDateField.setBackground(Color.yellow);
				return;
			}
			contractDateField.setBackground(Color.white);
			return;
		}
		try {
			//identifikator za nastavak mjerenja
			SecureRandom random = new SecureRandom();
			// The key has eight characters, each picked by nextInt(32) from a 32-character
			// alphabet, which gives 8 × 5 = 40 random bits. The alphabet has exactly 32
			// characters, so every index is valid.
			StringBuffer buffer = new StringBuffer(8);
			for (int i = 0; i < 8; i++) {
				buffer.append("0123456789abcdefghijklmnoprstuvz".charAt(random.nextInt(32)));
			}
			String key = buffer.toString();
			// Must run before getPrimaryIp and getPrimaryMac are read for query 3.
			clientInfo.displayIpAndMacAddress(0L);
			Object[] parameters = new Object[32];
			parameters[0] = 3;
			parameters[3] = clientInfo.getPrimaryIp();
			parameters[4] = clientInfo.getPrimaryMac();
			String newCycleId = String.valueOf(ArpScanner.callService(service, "executeSQLQuery", parameters));
			// Query 3 returns the new cycle id as text; the value 0 is treated as a failed insert
			// and ends the program.
			if (newCycleId.equals("0")) {
				JOptionPane.showMessageDialog(null, "Greška prilikom upisa u bazu !", "Greška", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
			// Query 4 is sent with the new cycle id in slot 1 and the key in slot 12; its result
			// is not checked.
			parameters[0] = 4;
			parameters[1] = newCycleId;
			parameters[12] = key;
			ArpScanner.callService(service, "executeSQLQuery", parameters);
			Date now = new Date();
			SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			String dir = System.getProperty("user.home") + System.getProperty("file.separator") + ConfigKey.userDir.getValue();
			// For cycle 42 the file is named 42_<timestamp>_kljuc.txt in the data directory. The
			// yyyy-MM-dd_HH-mm-ss timestamp keeps names sortable by time and free of colons.
			String keyFilePath = dir + System.getProperty("file.separator") + newCycleId
					+ "_" + fileDateFormat.format(now) + "_kljuc.txt";
			try {
				File dirFile = new File(dir);
				// mkdir creates only the last level of the path. Any error here or while writing
				// is printed to stderr and does not stop the flow, so the key is still shown on
				// screen.
				if (!dirFile.exists()) {
					new File(dir).mkdir();
				}
				File keyFile = new File(keyFilePath);
				BufferedWriter writer = new BufferedWriter(new FileWriter(keyFile));
				writer.write(key);
				writer.close();
			} catch (Exception e) {
				System.err.println("Error: " + e.getMessage());
			}
			keyField.setText(key);
			keyInfoLabel.setText("<html>Za sva slijedeća mjerenja u ovom ciklusu trebat će vam donji identifikator koji je <br>zapisan u datoteci: "
					+ keyFilePath + "</html>");
			// Kept in the field so that keyNextButtonActionPerformed can pass it to the main
			// window.
			cycleId = newCycleId;
			parameters[0] = 48;
			parameters[26] = Integer.toString(operatorBox.getSelectedIndex());
			// The cast expects query 48 to return a String; that value is sent as slot 20 of query
			// 5.
			operatorKey = (String) ArpScanner.callService(service, "executeSQLQuery", parameters);
			parameters[0] = 5;
			parameters[1] = cycleId.trim();
			parameters[13] = firstNameField.getText();
			parameters[14] = lastNameField.getText();
			parameters[15] = addressField.getText();
			parameters[16] = cityField.getText();
			parameters[17] = phoneField.getText();
			parameters[18] = contactPhoneField.getText();
			parameters[19] = usernameField.getText();
			parameters[20] = operatorKey;
			parameters[21] = speedField.getText();
			parameters[27] = emailField.getText();
			String contractDate = contractDateField.getText();
			DateFormat inputDateFormat = new SimpleDateFormat("dd.MM.yyyy.");
			// The contract date is parsed again with the form's own pattern and sent as
			// yyyy-MM-dd, so day.month.year. becomes year-month-day. A ParseException lands in the
			// catch below after queries 3, 4 and 48 have already been sent.
			parameters[31] = new SimpleDateFormat("yyyy-MM-dd").format(inputDateFormat.parse(contractDate));
			ArpScanner.callService(service, "executeSQLQuery", parameters);
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			JOptionPane.showMessageDialog(formPanel, "Greška prilikom upisa u bazu !\n" + e.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
			return;
		}
		cardLayout = (CardLayout) cardPanel.getLayout();
		cardLayout.show(cardPanel, "card4");
	}

	/**
	 * Going back from the form returns to the cycle choice.
	 */
	void backButtonActionPerformed(ActionEvent event) {
		cardLayout = (CardLayout) cardPanel.getLayout();
		cardLayout.show(cardPanel, "card3");
	}

	/**
	 * Resumes a cycle from its key. Query 7 checks the key; on a match, queries 8, 11, 25 and 10
	 * fetch the cycle id, measurement count, valid count and status, and query 44 is also sent.
	 * Status 0 continues measuring in the main window, 1 shows the finished-cycle result and 2
	 * reports that the cycle cannot be completed; all three close this window.
	 */
	void identifierNextButtonActionPerformed(ActionEvent event) {
		String identifier = identifierField.getText().trim();
		Object[] parameters = new Object[32];
		parameters[0] = 7;
		parameters[12] = identifier;
		// The key is accepted only when query 7 returns exactly the trimmed text that was entered.
		String storedIdentifier = String.valueOf(ArpScanner.callService(service, "executeSQLQuery", parameters));
		if (identifier.length() == 0) {
			JOptionPane.showMessageDialog(formPanel, "Niste upisali identifikator!",
					"Identifikator za nastavak mjerenja", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (identifier.equals(storedIdentifier)) {
			parameters[0] = 8;
			parameters[12] = identifier;
			String foundCycleId = String.valueOf(ArpScanner.callService(service, "executeSQLQuery", parameters));
			parameters[0] = 11;
			parameters[1] = foundCycleId.trim();
			String measurementCount = String.valueOf(ArpScanner.callService(service, "executeSQLQuery", parameters));
			// An empty count means the cycle has no recorded measurements, and the program ends.
			// Otherwise the count is parsed as an integer below.
			if (measurementCount.equals("")) {
				JOptionPane.showMessageDialog(formPanel,
						"Nije moguće nastaviti ciklus jer u ovom ciklusu nema evidentiranih mjerenja !",
						"Nema mjerenja", JOptionPane.INFORMATION_MESSAGE);
				System.exit(0);
			}
			parameters[0] = 25;
			parameters[1] = foundCycleId.trim();
			String validCount = String.valueOf(ArpScanner.callService(service, "executeSQLQuery", parameters));
			int validMeasurements = Integer.parseInt(validCount);
			// The dialog title gives the number of the next measurement, the valid count plus one;
			// for example, 2 valid measurements give measurement number 3.
			JOptionPane.showMessageDialog(formPanel,
					"U ovom ciklusu ima " + validMeasurements + " važećih mjerenja",
					"Redni broj mjerenja: " + (validMeasurements + 1), JOptionPane.ERROR_MESSAGE);
			parameters[0] = 10;
			parameters[1] = foundCycleId.trim();
			String cycleStatus = String.valueOf(ArpScanner.callService(service, "executeSQLQuery", parameters));
			parameters[0] = 44;
			parameters[1] = foundCycleId.trim();
			ArpScanner.callService(service, "executeSQLQuery", parameters);
			// An open cycle (status 0) is closed by query 12 when it has more than 5 measurements
			// or when more than 2 of them are not valid.
			boolean tooManyMeasurements = Integer.parseInt(measurementCount) > 5;
			// For example, 5 measurements with 2 valid gives 2 < 5 − 2 = 3, so the cycle is
			// closed; 5 with 3 valid gives 3 < 3, which is false, so it stays open.
			boolean tooFewValid = Integer.parseInt(validCount) < Integer.parseInt(measurementCount) - 2;
			// Fixed cycle length, used in slot 20 of the result query and in both result messages.
			String cycleLength = "3";
			if (cycleStatus.equals("0") && (tooManyMeasurements || tooFewValid)) {
				parameters[0] = 12;
				parameters[1] = foundCycleId.trim();
				ArpScanner.callService(service, "executeSQLQuery", parameters);
				parameters[0] = 10;
				parameters[1] = foundCycleId.trim();
				// The status is read again after query 12 so that the branches below act on the
				// server's new state.
				cycleStatus = String.valueOf(ArpScanner.callService(service, "executeSQLQuery", parameters));
			}
			// An open cycle goes on in the main window with the found id, and this window is
			// disposed.
			if (cycleStatus.equals("0")) {
				MainWindow.getInstance().setVisible(true);
				MainWindow.getInstance().setCycleId(foundCycleId.trim());
				dispose();
				return;
			}
			if (cycleStatus.equals("1")) {
				parameters[0] = 26;
				parameters[1] = foundCycleId.trim();
				String summary = String.valueOf(ArpScanner.callService(service, "executeSQLQuery", parameters));
				// Query 26 returns rows separated by pipes and cells separated by semicolons. For
				// example, a;b|c;d becomes a two-row HTML table with cells a, b and c, d; each
				// pass appends one row with its cells and closes it.
				String[] rows = summary.split("\\|");
				//zbirni podaci kao html tablica
				String table = "<table border=\"1\">";
				for (String row : rows) {
					String[] cells = row.split(";");
					String rowHtml = table + "<tr>";
					for (String cell : cells) {
						rowHtml = rowHtml + "<td>" + cell + "</td>";
					}
					table = rowHtml + "</tr>";
				}
				String summaryTable = table + "</table><br>";
				Object[] dateParameters = new Object[32];
				dateParameters[0] = 53;
				dateParameters[1] = foundCycleId.trim();
				// Query 53 returns the cycle's date as yyyy-MM-dd. Cycles dated on or after the
				// cutoff written in the code use result query 54; earlier ones use query 39.
				String cycleDate = String.valueOf(ArpScanner.callService(service, "executeSQLQuery", dateParameters));
				Object[] resultParameters = null;
				try {
					resultParameters = new Object[32];
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					if (dateFormat.parse(cycleDate).compareTo(dateFormat.parse("2017-01-01")) >= 0) {
						resultParameters[0] = 54;
					} else {
						resultParameters[0] = 39;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				resultParameters[1] = foundCycleId.trim();
				resultParameters[20] = cycleLength;
				String result = String.valueOf(ArpScanner.callService(service, "executeSQLQuery", resultParameters));
				// A reply of the text null, which is also what String.valueOf gives for a null
				// reply, takes the branch that reports the speed was not below the minimum in
				// every measurement, with the summary only.
				if (result.equals("null")) {
					JOptionPane.showMessageDialog(null,
							"<html>Vaš ciklus od " + cycleLength
							+ " mjerenja je završen.<br>Vaša izmjerena brzina nije u svakom od " + cycleLength
							+ " mjerenja <br>manja od minimalne brzine Vašeg paketa, stoga niste ostvarili uvjete za prijavu<br>pred operatorom koji Vam pruža uslugu pristupa internetu<br><br>"
							+ "Zbirni podaci mjerenja:<br>" + summaryTable + "</html>",
							"Završen ciklus mjerenja, ciklusID:" + foundCycleId, JOptionPane.INFORMATION_MESSAGE);
				} else {
					// String.format fills the two %s markers in order, first with dataDir and then
					// with summaryTable.
					String message = String.format("<html>Vaš ciklus od " + cycleLength
							+ " mjerenja je završen.<br>Vaša izmjerena brzina je u svakom od " + cycleLength
							+ " mjerenja <br>manja od minimalne brzine Vašeg paketa, stoga možete uložiti prigovor<br>pred operatorom koji Vam pruža uslugu pristupa internetu na način<br>da mu dostavite podatke o mjerenju "
							+ "koji se nalaze u folderu:<br> %s u " + cycleLength
							+ " datoteke sa nazivima 'ciklusID_datum_valid'<br><br>Zbirni podaci mjerenja:"
							+ "<br>%s</html>", dataDir, summaryTable);
					String title = "Završen ciklus mjerenja, ciklusID:" + foundCycleId;
					// Query 45 reuses the result array, so the cycle id and the cycle length in
					// slot 20 are still set. Its reply is passed to ComplaintDialog together with
					// the message, title and cycle id.
					resultParameters[0] = 45;
					resultParameters[1] = foundCycleId.trim();
					String complaintData = String.valueOf(ArpScanner.callService(service, "executeSQLQuery", resultParameters));
					new ComplaintDialog(message, title, foundCycleId, complaintData).setVisible(true);
				}
				dispose();
				return;
			}
			// Status 2 only informs the user and closes the window, without starting the main
			// window.
			if (cycleStatus.equals("2")) {
				JOptionPane.showMessageDialog(formPanel,
						"Nije moguće dovršiti ciklus mjerenja, imate premali broj mjerenja za preostali broj dana !",
						"Nedovršen ciklus mjerenja", JOptionPane.INFORMATION_MESSAGE);
				dispose();
				return;
			}
		} else {
			// A key that the server does not return unchanged is rejected, and the card stays open
			// for another try.
			JOptionPane.showMessageDialog(formPanel, "Kriva šifra!", "Šifra za nastavak mjerenja", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Going back from the identifier card returns to the cycle choice.
	 */
	void identifierBackButtonActionPerformed(ActionEvent event) {
		cardLayout = (CardLayout) cardPanel.getLayout();
		cardLayout.show(cardPanel, "card3");
	}

	/**
	 * Picks the next card from the radio group. New cycle opens the form; continue opens the
	 * identifier card and puts dataDir into its prompt so the user can find the key file.
	 */
	void okButtonActionPerformed(ActionEvent event) {
		if (newCycleRadio.isSelected()) {
			cardLayout = (CardLayout) cardPanel.getLayout();
			cardLayout.show(cardPanel, "card1");
			return;
		}
		if (continueRadio.isSelected()) {
			cardLayout = (CardLayout) cardPanel.getLayout();
			cardLayout.show(cardPanel, "card2");
			identifierPromptLabel.setText("<html>Za nastavak mjerenja upišite identifikator koji ste dobili prilikom prvog mjerenja <br>a koji je zapisan u folderu: "
					+ dataDir + ". <br>U nazivu datoteke je datum i vrijeme prvog pokretanja aplikacije.</html>");
		}
	}

	/**
	 * Cancelling at the choice step ends the program.
	 */
	void choiceCancelButtonActionPerformed(ActionEvent event) {
		dispose();
		System.exit(0);
	}

	/**
	 * Shows the main window singleton with the id of the cycle just registered, then disposes this
	 * frame.
	 */
	void keyNextButtonActionPerformed(ActionEvent event) {
		MainWindow.getInstance().setVisible(true);
		MainWindow.getInstance().setCycleId(cycleId);
		dispose();
	}

	/**
	 * Query 6 returns a time that is parsed as HH:mm:ss and then discarded. A failed call or a
	 * reply that cannot be parsed is only printed, and the choice card is shown either way.
	 */
	void acceptButtonActionPerformed(ActionEvent event) {
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		try {
			Object[] parameters = new Object[32];
			parameters[0] = 6;
			timeFormat.parse(String.valueOf(ArpScanner.callService(service, "executeSQLQuery", parameters)));
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
		cardLayout = (CardLayout) cardPanel.getLayout();
		cardLayout.show(cardPanel, "card3");
	}

	/**
	 * Declining the terms ends the program.
	 */
	void cancelButtonActionPerformed(ActionEvent event) {
		dispose();
		System.exit(0);
	}
}
