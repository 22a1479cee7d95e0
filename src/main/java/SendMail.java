/*
 * Builds a Swing window for sending one message over a plain SMTP conversation. Pressing Send
 * passes the upper text area to send. send opens a socket and sends HELO, MAIL FROM, RCPT TO,
 * DATA, the message and QUIT in that fixed order, reading one server reply line after each step.
 * Every command sent and reply read is added to the lower text area as a transcript, and any I/O
 * failure is added there too.
 */
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SendMail extends JFrame {

    /**
     * These defaults only prefill the fields; send reads every field again on each press, so edits
     * apply to the next send.
     */
    private JTextField domain = new JTextField("campus.example");
    private JTextField host = new JTextField("mail.campus.example");
    private JTextField port = new JTextField("25");
    private JTextField from = new JTextField();
    private JTextField subject = new JTextField("t e s t");
    private JTextField to = new JTextField();
    private JTextArea area1 = new JTextArea("Ditt meddelande här!");
    /**
     * Transcript area: each command and server reply is added here, each ending in "\n".
     */
    private JTextArea area2 = new JTextArea();

    public static void main(String[] args) {
	new SendMail();
    }

    public SendMail() {
	JLabel labelDomain = new JLabel("Domain:");
	domain.setColumns(12);

	JLabel labelHost = new JLabel("Host:");
	host.setColumns(12);

	JLabel labelPort = new JLabel("Port:");
	port.setColumns(12);

	JLabel labelFrom = new JLabel("From:");
	from.setColumns(12);

	JLabel labelSubject = new JLabel("Subject:");
	subject.setColumns(12);

	JLabel labelTo = new JLabel("To:");
	to.setColumns(12);

	Container p1 = new JPanel();
	p1.setLayout(new GridLayout(7, 2));
	p1.add(labelDomain);
	p1.add(domain);
	p1.add(labelHost);
	p1.add(host);
	p1.add(labelPort);
	p1.add(port);
	p1.add(labelFrom);
	p1.add(from);
	p1.add(labelSubject);
	p1.add(subject);
	p1.add(labelTo);
	p1.add(to);

	AbstractButton sendButton = new JButton("Send");
	sendButton.addActionListener(new SendListener());

	Container p2 = new JPanel();
	p2.setLayout(new GridLayout(2, 1));
	p2.add(new JScrollPane(area1));
	p2.add(new JScrollPane(area2));

	getContentPane().add("North", p1);
	getContentPane().add("South", sendButton);
	getContentPane().add("Center", p2);

	setDefaultCloseOperation(EXIT_ON_CLOSE);
	setSize(640, 400);
	show();
    }

    class SendListener implements ActionListener {

	public void actionPerformed(ActionEvent e) {
	    // This runs on the Swing event thread, so the window stays unresponsive until the whole
	    // exchange ends or fails.
	    send(area1.getText());
	}

    }

    private void send(String m) {
	// The socket closes on every path, failures too.
	try (Socket s = new Socket(host.getText(),
		Integer.parseInt(port.getText()))) {
	    // The title changes only after the connection succeeds.
	    setTitle("CONNECTED TO: " + host.getText() + " - ON PORT: "
		    + port.getText());
	    BufferedReader in = new BufferedReader(new InputStreamReader(s
		    .getInputStream()));
	    // Autoflush sends each println at once, so the following readLine never waits on a command
	    // still buffered.
	    // SMTP ends every line in CRLF, so println sends "\r\n" on any platform.
	    PrintWriter out = new PrintWriter(s.getOutputStream(), true) {
		public void println() {
		    print("\r\n");
		    flush();
		}
	    };

	    // Start session.
	    area2.append(in.readLine() + "\n");

	    // HELO.
	    out.println("HELO " + domain.getText());
	    area2.append("HELO " + domain.getText() + "\n");
	    area2.append(in.readLine() + "\n");

	    // MAIL FROM.
	    out.println("MAIL FROM: " + from.getText());
	    area2.append("MAIL FROM: " + from.getText() + "\n");
	    area2.append(in.readLine() + "\n");

	    // RCPT TO.
	    out.println("RCPT TO: " + to.getText());
	    area2.append("RCPT TO: " + to.getText() + "\n");
	    area2.append(in.readLine() + "\n");

	    // DATA.
	    out.println("DATA");
	    area2.append("DATA\n");
	    area2.append(in.readLine() + "\n");

	    // Message.
	    out.println("Subject: " + subject.getText() + "\r\n");
	    area2.append("Subject: " + subject.getText() + "\n");
	    // Each line ends in CRLF, and a line starting with a dot gets one more, so no line of the
	    // text ends the body early.
	    out.println(m.replaceAll("(?m)^\\.", "..").replace("\n", "\r\n"));
	    area2.append(m + "\n");
	    // A line holding only a dot ends the DATA body, and the reply read next is the server's
	    // answer to the whole message.
	    out.println(".");
	    area2.append(".\n");
	    area2.append(in.readLine() + "\n");

	    // QUIT.
	    out.println("QUIT");
	    area2.append("QUIT\n");
	    area2.append(in.readLine() + "\n");
	    // Closing these streams also closes the socket's streams, before try-with-resources closes
	    // the socket itself.
	    in.close();
	    out.close();
	} catch (IOException e) {
	    // Show the failure in the log.
	    area2.append(e + "\n");
	}
    }
}
