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

    public static List readLineToLine(String s)
        throws IOException
    {
        return readLineToLine(s, hashSign);
    }

    public static List readLineToLine(int i, String s)
        throws IOException
    {
        return readLineToLine(i, s, hashSign);
    }

    public static List readLineToLine(String s, String as[])
        throws IOException
    {
        // The line estimate only sizes the initial list capacity.
        return readLineToLine(getEstimatedLineNum(s), s, as);
    }

    /**
     * Reads file s, cuts each line at the earliest comment marker in as, trims it, and drops lines
     * that end up empty. Returns lines, not line numbers.
     */
    public static List readLineToLine(int i, String s, String as[])
        throws IOException
    {
        FileReader filereader = new FileReader(s);
        LineNumberReader linenumberreader = new LineNumberReader(filereader);
        ArrayList lines = new ArrayList(i);
        String s1;
        while((s1 = linenumberreader.readLine()) != null) 
        {
            if(as != null)
            {
                int j = getPosComment(s1, as);
                if(j != -1)
                    s1 = s1.substring(0, j);
            }
            s1 = s1.trim();
            if(s1.length() > 0)
                lines.add(s1);
        }
        filereader.close();
        return lines;
    }

    protected static int getEstimatedLineNum(String s)
        throws IOException
    {
        // About one list slot per 900 bytes, with a minimum of 500.
        int i = (int)((new File(s)).length() / 900L);
        if(i < 500)
            i = 500;
        return i;
    }

    protected static int getPosComment(String s, String as[])
    {
        if(s == null)
            return -1;
        if(s.length() == 0)
            return -1;
        if(as == null)
            return -1;
        int i = -1;
        for(int j = 0; j < as.length; j++)
        {
            int k = s.indexOf(as[j]);
            // Keeps the smallest index among the markers found; -1 means no marker occurs.
            if(i == -1 || k < i && k != -1)
                i = k;
        }

        return i;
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
