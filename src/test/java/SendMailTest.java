/*
 * Drives the SendMail window the way a user would, against an in-memory GreenMail SMTP server, and
 * checks what arrives and what the window logs. Private text fields are reached by reflection
 * through field(), filled in, and then send() clicks the Send button and disposes of the window.
 * The assertions read the log area and the title that the click left behind.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import jakarta.mail.internet.MimeMessage;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Sends through the program's own window, as a user would.
 */
class SendMailTest {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

    /**
     * JUnit Jupiter makes a new test instance per method, so each test gets its own window.
     */
    private final SendMail window = new SendMail();

    @Test
    void sendDeliversTheMessageAndLogsTheReplies() throws Exception {
	field("host").setText("localhost");
	String port = "" + greenMail.getSmtp().getPort();
	field("port").setText(port);
	field("from").setText("<alice@campus.example>");
	field("to").setText("<bob@campus.example>");
	field("subject").setText("t e s t");
	field("area1").setText("line one\nline two");
	send();

	// The program writes no To: header, so the recipient is the mailbox it landed in.
	MimeMessage[] messages = greenMail.findReceivedMessages(
		user -> user.getEmail().equals("bob@campus.example"), message -> true)
		.toArray(MimeMessage[]::new);
	assertEquals(1, messages.length);
	// Checks that the server received only this one message in total.
	assertEquals(1, greenMail.getReceivedMessages().length);
	assertEquals("t e s t", messages[0].getSubject());
	// Every line of the text ends in CRLF, as SMTP asks.
	assertEquals("line one\r\nline two", GreenMailUtil.getBody(messages[0]));
	String log = field("area2").getText();
	// Commands and replies sit on separate lines, so ".\n250 " is the reply to the end-of-data
	// dot.
	assertTrue(log.contains(".\n250 ") && log.contains("QUIT\n221 "), log);
	// The server rejected no command.
	assertFalse(log.contains("\n5"), log);
	assertEquals("CONNECTED TO: localhost - ON PORT: " + port, window.getTitle());
    }

    @Test
    void sendToAPortWhereNothingListensLogsTheFailure() throws Exception {
	// Port 0 takes a free port, and closing it leaves a port that refuses connections.
	ServerSocket closed = new ServerSocket(0);
	closed.close();
	field("host").setText("localhost");
	field("port").setText("" + closed.getLocalPort());
	send();

	assertTrue(field("area2").getText().startsWith("java.net.ConnectException"));
	// The title stays empty because the connection never opened.
	assertEquals("", window.getTitle());
    }

    @Test
    void closingTheWindowEndsTheProgram() {
	assertEquals(JFrame.EXIT_ON_CLOSE, window.getDefaultCloseOperation());
	window.dispose();
    }

    private JTextComponent field(String name) throws Exception {
	Field f = SendMail.class.getDeclaredField(name);
	f.setAccessible(true);
	return (JTextComponent) f.get(window);
    }

    // Presses the window's own Send button.
    private void send() {
	// Assumes the button is the content pane's second child, at index 1.
	JButton button = (JButton) window.getContentPane().getComponent(1);
	// doClick runs the listeners on this thread before returning, so the checks that follow see
	// the result.
	button.doClick();
	window.dispose();
    }
}
