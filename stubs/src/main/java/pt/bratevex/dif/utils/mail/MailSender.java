/* Stand-in for the host framework: sends mails with javax.mail to the configured server. */
package pt.bratevex.dif.utils.mail;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.utils.common.StringUtils;

public class MailSender {

    private final IMailConfiguration configuration;

    public MailSender(IMailConfiguration configuration) {
        this.configuration = configuration;
    }

    public IMailConfiguration getConfiguration() {
        return configuration;
    }

    public void send(MailAction mail) throws MessagingException {
        Properties props = new Properties();
        props.put("mail.smtp.host", configuration.getMailServer());
        if (configuration.getMailServerPort() > 0) {
            props.put("mail.smtp.port", String.valueOf(configuration.getMailServerPort()));
        }
        if (Boolean.TRUE.equals(configuration.getUseSSL())) {
            props.put("mail.smtp.ssl.enable", "true");
        }
        String username = configuration.getMailServerUsername();
        javax.mail.Authenticator authenticator = null;
        if (StringUtils.isNotEmpty(username)) {
            props.put("mail.smtp.auth", "true");
            PasswordAuthentication credentials = new PasswordAuthentication(username, configuration.getMailServerPassword());
            authenticator = new javax.mail.Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return credentials;
                }
            };
        }
        Session session = Session.getInstance(props, authenticator);
        session.setDebug("true".equalsIgnoreCase(configuration.getDebugEnabled()));

        String encoding = configuration.getEncoding();
        MimeMessage message = new MimeMessage(session);
        String from = StringUtils.isNotBlank(mail.getAddressFrom()) ? mail.getAddressFrom() : configuration.getDefaultFromAddress();
        message.setFrom(new InternetAddress(from));
        setRecipients(message, RecipientType.TO, mail.getAddressTo());
        setRecipients(message, RecipientType.CC, mail.getAddressCC());
        setRecipients(message, RecipientType.BCC, mail.getAddressBCC());
        message.setSubject(mail.getSubject(), encoding);

        String subtype = mail.getType() == MailType.HTML ? "html" : "plain";
        String body = mail.getBody() == null ? "" : mail.getBody();
        if (mail.getDocumentRepositoryEntries() == null || mail.getDocumentRepositoryEntries().isEmpty()) {
            message.setText(body, encoding, subtype);
        } else {
            Multipart multipart = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(body, encoding, subtype);
            multipart.addBodyPart(text);
            for (DocumentRepositoryEntry document : mail.getDocumentRepositoryEntries()) {
                MimeBodyPart attachment = new MimeBodyPart();
                String mimeType = document.getMimeType() == null ? "application/octet-stream" : document.getMimeType();
                attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(document.getBytes(), mimeType)));
                attachment.setFileName(document.getName());
                multipart.addBodyPart(attachment);
            }
            message.setContent(multipart);
        }
        Transport.send(message);
    }

    private static void setRecipients(MimeMessage message, RecipientType type, String addresses) throws MessagingException {
        if (StringUtils.isNotBlank(addresses)) {
            message.setRecipients(type, InternetAddress.parse(addresses));
        }
    }
}
