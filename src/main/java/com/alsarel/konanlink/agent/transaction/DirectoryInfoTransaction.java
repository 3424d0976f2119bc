package com.alsarel.konanlink.agent.transaction;

import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.transaction.MessageTransaction;
import com.alsarel.search.agent.transaction.info.DirectoryInfo;
import com.alsarel.search.agent.transaction.request.ReqDirectoryInfo;
import com.alsarel.search.agent.transaction.response.ResDirectoryInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

@Transaction(name = "kms_getdirectoryinfo")
public class DirectoryInfoTransaction extends MessageTransaction<ReqDirectoryInfo, ResDirectoryInfo> {
    private static final String[] EXCEPT_LIST = {"program files", "program files (x86)", "windows", "winnt", "system"};

    @Override
    protected ResDirectoryInfo onReqMessage(ReqDirectoryInfo reqDirectoryInfo) throws KMSException {
        try {
            String directoryPath = reqDirectoryInfo.getDirectoryPath();
            ResDirectoryInfo resdirectoryinfo = new ResDirectoryInfo();

            if (StringUtils.isBlank(directoryPath)) {
                resdirectoryinfo.setDirectoryInfoList(getStorageList());

            } else {
                File directory = FileUtils.getFile(directoryPath);

                resdirectoryinfo.setCurrentPath(directory.getAbsolutePath());
                resdirectoryinfo.setParentPath((directory.getParentFile() == null) ? null : directory.getParentFile().getAbsolutePath());
                resdirectoryinfo.setDirectoryInfoList(getFileList(directory.listFiles()));
            }

            return resdirectoryinfo;
        } catch (SecurityException e) {
            throw new KMSException(KMSException.ERR_CANNOTACCESSFILE);

        } catch (Exception ex) {
            throw new KMSException(KMSException.ERR_SYSTEMERROR, ex.toString());
        }
    }

    private List<DirectoryInfo> getStorageList() {
        List<DirectoryInfo> directoryInfos = new ArrayList<DirectoryInfo>();
        File[] roots = File.listRoots();

        for (int i = 0; i < roots.length; i++) {
            DirectoryInfo directoryInfo = new DirectoryInfo();
            directoryInfo.setName(roots[i].getPath());
            directoryInfo.setPath(roots[i].getPath());
            directoryInfo.setType("V");
            directoryInfo.setDriveType("");

            directoryInfos.add(directoryInfo);
        }

        return directoryInfos;
    }

    private List<DirectoryInfo> getFileList(File[] fileList) {
        List<DirectoryInfo> directoryInfos = new ArrayList<DirectoryInfo>();

        for (File file : fileList) {
            if (!file.isHidden() && !ArrayUtils.contains(EXCEPT_LIST, file.getName().toLowerCase())) {
                DirectoryInfo directoryInfo = new DirectoryInfo();

                if (file.isFile()) {
                    directoryInfo.setName(file.getName());
                    directoryInfo.setPath(file.getPath());
                    directoryInfo.setType("F");
                    directoryInfo.setModifiedTime(Long.toString(file.lastModified()));
                    directoryInfo.setExt(FilenameUtils.getExtension(file.getName()));
                    directoryInfo.setLength(Long.toString(file.length()));

                    directoryInfos.add(directoryInfo);

                } else if (file.isDirectory()) {
                    directoryInfo.setName(file.getName());
                    directoryInfo.setPath(file.getPath());
                    directoryInfo.setType("D");

                    directoryInfos.add(directoryInfo);
                }
            }
        }

        return directoryInfos;
    }
}
