package com.alsarel.konanlink.agent.task.thirdparty.files;

import com.google.gdata.util.ContentType;
import com.alsarel.konanlink.agent.connector.Connector;
import com.alsarel.konanlink.agent.exception.TPCException;
import com.alsarel.search.agent.transaction.info.AttachInfo;
import com.alsarel.search.agent.transaction.info.MailInfo;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.util.BASE64DecoderStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Store;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class WebMailFilesTask extends FilesTask<MailInfo, Store> {

    private static final String FOLDER_MAIL = "INBOX";

    public WebMailFilesTask(Connector connector, List<String> keyList, String path, OnCompleteListener completeListener) {
        super(connector, keyList, path, completeListener);
    }

    @Override
    protected List<MailInfo> doFiles(Store client, List<String> keys, String path) throws TPCException {
        IMAPFolder folderInbox = null;
        List<MailInfo> mailInfoList = new ArrayList<MailInfo>();

        try {
            folderInbox = (IMAPFolder) client.getFolder(FOLDER_MAIL);
            folderInbox.open(Folder.READ_ONLY);

            for (String key : keys) {
                MailInfo mailInfo = new MailInfo();
                Message message = folderInbox.getMessageByUID(NumberUtils.toLong(key));

                String saveFileName = saveContents(mailInfo, message, path);
                createMailInfo(mailInfo, folderInbox, message, saveFileName);

                mailInfoList.add(mailInfo);
            }
        } catch (Exception e) {
            throw new TPCException(e);
        } finally {
            try {
                if (folderInbox != null) {
                    folderInbox.close(false);
                }
            } catch (MessagingException ignore) {
            }

            try {
                if (client != null) {
                    client.close();
                }
            } catch (MessagingException ignore) {
            }
        }

        return mailInfoList;
    }

    private String saveContent(Object content, String path) throws IOException, MessagingException {
        if (content != null) {
            File saveFile = FileUtils.getFile(path, String.format("%d.html", Calendar.getInstance().getTimeInMillis()));

            if (content instanceof MimeMultipart) {
                MimeMultipart mimeMultipart = (MimeMultipart) content;
                try (FileOutputStream fileOutputStream = new FileOutputStream(saveFile)) {
                    mimeMultipart.writeTo(fileOutputStream);
                }

            } else {
                FileUtils.writeStringToFile(saveFile, content.toString());
            }

            return saveFile.getPath();
        }

        return "";
    }

    private String saveContents(MailInfo mailInfo, Message message, String path) throws MessagingException, IOException {
        String contentType = message.getContentType();
        String saveFileName = "";
        if (StringUtils.containsIgnoreCase(contentType, ContentType.TEXT_PLAIN.getType())) {
            saveFileName = saveContent(message.getContent(), path);

        } else if (StringUtils.containsIgnoreCase(contentType, ContentType.MULTIPART_RELATED.getType())) {
            Multipart multiPart = (Multipart) message.getContent();

            List<AttachInfo> attachInfoList = new ArrayList<AttachInfo>();

            for (int i = 0; i < multiPart.getCount(); i++) {
                try {
                    AttachInfo attachInfo = new AttachInfo();
                    MimeBodyPart mimeBodyPart = (MimeBodyPart) multiPart.getBodyPart(i);

                    contentType = mimeBodyPart.getContentType();       //  text 타입과 파일 타입 구분

                    String fileName = mimeBodyPart.getFileName();
                    fileName = fileName == null ? null : MimeUtility.decodeText(fileName);
                    attachInfo.setFileName(fileName);
                    attachInfo.setFileExt(FilenameUtils.getExtension(fileName));

                    if (StringUtils.containsIgnoreCase(contentType, ContentType.TEXT_PLAIN.getType()) ||
                            StringUtils.containsIgnoreCase(contentType, ContentType.MULTIPART_RELATED.getType())) {
                        saveFileName = saveContent(mimeBodyPart.getContent(), path);

                    } else if (StringUtils.containsIgnoreCase(contentType, ContentType.APPLICATION_XML.getType()) && (StringUtils.isNotBlank(fileName))) {
                        // named by the mail's UID and the part's index, so that no two attachments share a file
                        File saveFile = FileUtils.getFile(path, String.format("%d_%d", ((IMAPFolder) message.getFolder()).getUID(message), i));

                        if (mimeBodyPart.getContent() instanceof BASE64DecoderStream) {
                            InputStream decode = MimeUtility.decode(mimeBodyPart.getRawInputStream(), mimeBodyPart.getEncoding());
                            FileUtils.copyInputStreamToFile(decode, saveFile);
                            IOUtils.closeQuietly(decode);

                        } else {
                            mimeBodyPart.saveFile(saveFile);
                        }

                        attachInfo.setFileSize(mimeBodyPart.getSize());
                        attachInfo.setSaveFileName(saveFile.getPath());
                        attachInfoList.add(attachInfo);
                    }

                } catch (MessagingException ignore) {
                }
            }

            mailInfo.setAttachedFileList(attachInfoList);
        }

        return saveFileName;
    }

    private MailInfo createMailInfo(MailInfo mailInfo, IMAPFolder folder, Message message, String saveFilename) {
        try {
            mailInfo.setFolderPath(folder.getFullName());
            mailInfo.setFolderKey(String.valueOf(folder.getUID(message)));
            mailInfo.setKey(String.valueOf(folder.getUID(message)));
            mailInfo.setCc(StringUtils.join(message.getAllRecipients(), ", "));
            mailInfo.setSender(StringUtils.join(message.getFrom(), ", "));
            mailInfo.setTitle(message.getSubject());
            mailInfo.setSaveFilename(saveFilename);
            mailInfo.setAccessTime(message.getReceivedDate().getTime() / 1000);
            mailInfo.setModifyTime(message.getReceivedDate().getTime() / 1000);
            mailInfo.setCreateTime(message.getReceivedDate().getTime() / 1000);
            mailInfo.setKey(String.valueOf(folder.getUID(message)));

        } catch (MessagingException ignore) {
        }

        return mailInfo;
    }
}
