/*
 * Builds an undecorated, modal countdown dialog over the main frame. A small panel holds a
 * progress animation, a heading and a label that change() rewrites once per second for five
 * minutes before it shows a final message. A borderless button minimizes the owning Main_Frame,
 * not the dialog. The constructor also prepares cut, copy, paste and select-all actions with
 * keyboard accelerators in a popup menu. change() blocks the calling thread for the whole
 * countdown and writes to the label the two-argument constructor creates, so only instances built
 * that way can run it.
 */
package com.code;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

public class AuthenticationTimer extends JDialog {
	private static final long serialVersionUID = 1L;
	Main_Frame mf;
	
	/**
	 * Builds no components, so lblNewLabel_2 stays null and change() must not be called on an
	 * instance made this way.
	 */
	public AuthenticationTimer() {
		
	}

	private final JPanel contentPanel = new JPanel();
	static String clientSecretString="";
	static String accountId = "";
	static String clientIdString="";
	static Boolean check;
	JCheckBox chckbxShowPassword;
	private String fileoption;
	private JPanel panel;
	private JLabel lblNewLabel_2;
	
	/**
	 * parent must be a Main_Frame or the cast below throws ClassCastException; super(parent, true)
	 * makes the dialog modal to that frame.
	 */
	public AuthenticationTimer(JFrame parent, boolean modal) {
		super(parent, true);
		System.out.println("Auth Layer");
		mf=(Main_Frame)parent;
		
		fileoption="option";
		
		System.out.println(fileoption);
	
		setUndecorated(true);
		setResizable(false);
		setBounds(100, 100, 223, 103);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED, SystemColor.textHighlight, null));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every child is placed only by the absolute setBounds rectangles
		// below.
		contentPanel.setLayout(null);
		
		// Each action is an editor-kit action that works on whichever text component has focus;
		// the accelerators are shown as shortcuts beside the menu entries.
		JPopupMenu menu1 = new JPopupMenu();
	      Action cut = new DefaultEditorKit.CutAction();
	      cut.putValue(Action.NAME, "Cut");
	     cut.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control X"));
	     menu1.add( cut );
	     
	     Action copy = new DefaultEditorKit.CopyAction();
	     copy.putValue(Action.NAME, "Copy");
	     copy.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control C"));
	     menu1.add( copy );
	     
	     Action paste = new DefaultEditorKit.PasteAction();
	     paste.putValue(Action.NAME, "Paste");
	     paste.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control V"));
	     menu1.add( paste );
	     
	     Action selectAll = new SelectAll();
	     menu1.add( selectAll );

		{
			panel = new JPanel();
			panel.setBackground(Color.WHITE);
			panel.setBorder(new EtchedBorder(EtchedBorder.RAISED, new Color(0, 153, 255), null));
			panel.setBounds(10, 271, 534, 38);
			getContentPane().add(panel);
			panel.setLayout(null);
		fileoption.toString().equals("Amazon");
		
		
		{
			chckbxShowPassword = new JCheckBox("Show Password");
			chckbxShowPassword.setFont(new Font("Tahoma", Font.BOLD, 11));
			chckbxShowPassword.setBackground(Color.WHITE);
			chckbxShowPassword.addItemListener(new ItemListener() { //anonymous inner class
				
				public void itemStateChanged(ItemEvent arg0) {
					arg0.getStateChange();
				}
			});
			
			chckbxShowPassword.setBounds(424, 137, 120, 23);
		}
		}

		if(fileoption.equals("Amazon")) {
			check = true;
		}
		
		{
			
			
			lblNewLabel_2 = new JLabel("Please wait");
			lblNewLabel_2.setForeground(Color.BLACK);
			lblNewLabel_2.setFont(new Font("Tahoma", Font.PLAIN, 13));
			lblNewLabel_2.setBounds(64, 38, 143, 40);
			panel.add(lblNewLabel_2);
			
			JButton btnNewButton = new JButton("");
			
			btnNewButton.setOpaque(false);
			btnNewButton.setDefaultCapable(false);
			btnNewButton.setRolloverEnabled(false);
			btnNewButton.setRequestFocusEnabled(false);
			btnNewButton.setFocusable(false);
			btnNewButton.setFocusTraversalKeysEnabled(false);
			btnNewButton.setFocusPainted(false);
			btnNewButton.setContentAreaFilled(false);
			btnNewButton.setBorderPainted(false);
			// Swaps between the hover and normal minimize icons as the pointer enters and leaves.
			// The normal icon is also set below, so the button shows it before any hover happens.
			btnNewButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent arg0) {
					btnNewButton.setIcon(new ImageIcon(Main_Frame.class.getResource("/minimize-btn-hvr.png")));
				}
				@Override
				public void mouseExited(MouseEvent e) {
					btnNewButton.setIcon(new ImageIcon(Main_Frame.class.getResource("/minimize-btn (1).png")));
					
				}
			});

			btnNewButton.setIcon(new ImageIcon(Main_Frame.class.getResource("/minimize-btn (1).png")));
			btnNewButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Iconifies the parent frame held in mf, not this dialog.
					mf.setState(mf.ICONIFIED);
				}
			});
			btnNewButton.setBounds(191, 1, 30, 20);
			panel.add(btnNewButton);
		}
		
		JLabel lblNewLabel = new JLabel("New label");
		lblNewLabel.setBounds(18, 43, 30, 30);
		lblNewLabel.setIcon(new ImageIcon(Main_Frame.class.getResource("/pb (1).gif")));
		panel.add(lblNewLabel);
		
		 JLabel lblNewLabel_1 = new JLabel("Authenticate before");
		 lblNewLabel_1.setFont(new Font("Tahoma", Font.PLAIN, 15));
		 lblNewLabel_1.setBounds(43, 19, 135, 20);
		 panel.add(lblNewLabel_1);
		}
	  
	  /**
	   * Select-all action bound to Ctrl+S. It selects the whole text of the component that
	   * TextAction reports as focused, then hands focus back to that component.
	   */
	  static class SelectAll extends TextAction
	{
	    private static final long serialVersionUID = 1L;

		public SelectAll() {
	       super("Select All");
	       putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control S"));
	   }

	   public void actionPerformed(ActionEvent e)
	   {
	       JTextComponent component = getFocusedComponent();
	       component.selectAll();
	       component.requestFocusInWindow();
	   }
	}

	public void change() {
		
		   // Counts in whole seconds. timet starts at 300 and delay at 300000 ms, and each pass
		   // lowers them by one second, so the loop runs exactly 300 times.
		   int timet=5*60;
		  int min;
		   int sec;
		   long delay = timet * 1000;
		do {
			  // Splits the remaining seconds: 300 shows 5 min 0 sec and 299 shows 4 min 59 sec.
			  // The last pass shows 0 min 1 sec before the final message.
			  min=timet/60;
			  sec=timet%60;	
	
			  
			  lblNewLabel_2.setText(String.valueOf(min) + " min. "+String.valueOf(sec) +" sec.");
			  
			  System.out.println(min+" minute(s), "+sec+" second(s)");
			  
			  // An interrupt only ends the current one-second wait early; the stack trace is
			  // printed and the countdown goes on.
			  try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        
	          timet--;
			  delay=delay-1000l;

			  }while(    delay!=0); 
		
		// Reached once delay has dropped to zero after the 300th pass.
		lblNewLabel_2.setText("Time's Up!");
	}
	}
