/*
 * Reads a text file into a list of trimmed, non-empty lines, optionally cutting each line at the
 * earliest of a set of comment markers. The overloads differ only in their defaults: with no
 * markers given, '#' is used, and with no line count, an initial list capacity is estimated from
 * the file size. The marker arrays at the end are the sets that callers pass in.
 */
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReadTextFile
    implements Serializable, Cloneable
{

    public ReadTextFile()
    {
    }

    public static List readLineToLine(String fileName)
        throws IOException
    {
        return readLineToLine(fileName, hashSign);
    }

    public static List readLineToLine(int lineNum, String fileName)
        throws IOException
    {
        return readLineToLine(lineNum, fileName, hashSign);
    }

    public static List readLineToLine(String fileName, String comments[])
        throws IOException
    {
        return readLineToLine(getEstimatedLineNum(fileName), fileName, comments);
    }

    /**
     * Reads the file, cuts each line at the earliest comment marker in comments, trims it, and
     * drops lines that end up empty. Returns lines, not line numbers.
     */
    public static List readLineToLine(int lineNum, String fileName, String comments[])
        throws IOException
    {
        FileReader filereader = new FileReader(fileName);
        LineNumberReader linenumberreader = new LineNumberReader(filereader);
        ArrayList lines = new ArrayList(lineNum);
        String line;
        while((line = linenumberreader.readLine()) != null) 
        {
            // With a null marker array lines are kept whole, though they are still trimmed and
            // empty ones dropped.
            if(comments != null)
            {
                int pos = getPosComment(line, comments);
                if(pos != -1)
                    line = line.substring(0, pos);
            }
            line = line.trim();
            if(line.length() > 0)
                lines.add(line);
        }
        filereader.close();
        return lines;
    }

    protected static int getEstimatedLineNum(String fileName)
        throws IOException
    {
        // A capacity hint only, not a limit: a 900,000-byte file gives 1000, and anything under
        // 450,000 bytes gets the floor of 500.
        int lineNum = (int)((new File(fileName)).length() / 900L);
        if(lineNum < 500)
            lineNum = 500;
        return lineNum;
    }

    protected static int getPosComment(String line, String comments[])
    {
        if(line == null)
            return -1;
        if(line.length() == 0)
            return -1;
        if(comments == null)
            return -1;
        int pos = -1;
        for(int j = 0; j < comments.length; j++)
        {
            int found = line.indexOf(comments[j]);
            // Keeps the smallest non-negative index: for a // b # c with the markers # and //, #
            // gives 7, then // at 2 replaces it; markers inside quoted text are matched too.
            if(pos == -1 || found < pos && found != -1)
                pos = found;
        }

        return pos;
    }

    public static final String commentNotations[] = {
        "#", "//"
    };
    public static final String doubleSlash[] = {
        "//"
    };
    public static final String hashSign[] = {
        "#"
    };

}
