import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ReadArlequin
    extends ReadSeqFile
{

    public ReadArlequin()
    {
    }

    /**
     * Parses an Arlequin project file into haplotypes with counts; sequences come from HaplList
     * lines in the HaplotypeDefinition section or from sample lines in Samples, and each sample
     * name must resolve to a non-empty sequence or an IOException is thrown.
     */
    public Vector readSeq(String s)
        throws IOException
    {
        // 63 is the char '?', used as the missing-data symbol until a Profile line overrides it.
        char missingData = 63;
        boolean absoluteFrequency = true;
        Vector oneLines = new Vector(500);
        Vector allSampleInArlequins = new Vector(500);
        Vector allHaplotype = new Vector(500);
        int i = 0;
        List lines = readLineToLine(s, commentNotations);
        // lines grows inside this loop, so size() is re-read each pass; the spliced lines are
        // scanned too, and a spliced file containing EXTERN is expanded again.
        for(int j = 0; j < lines.size(); j++)
        {
            String s1 = (String)lines.get(j);
            if(s1.indexOf("EXTERN") != -1)
            {
                s1 = s1.replace('=', ' ');
                StringTokenizer stringtokenizer = new StringTokenizer(s1);
                // Expects exactly three tokens after '=' becomes a space, such as HaplList EXTERN
                // "file"; the third token is taken as the file name.
                if(stringtokenizer.countTokens() != 3)
                    throw new IOException("Wrong format when import extern haplotype file.");
                stringtokenizer.nextToken();
                stringtokenizer.nextToken();
                s1 = stringtokenizer.nextToken();
                s1 = s1.replace('"', ' ');
                s1 = s1.trim();
                int k = j + 1;
                List newLines = readLineToLine(s1, null);
                // The closing brace ends the block that the replaced line opens, so the spliced
                // lines read like an inline HaplList.
                newLines.add("}");
                lines.addAll(k, newLines);
                // Set after the insert at j+1, so index j still points at the EXTERN line being
                // replaced.
                lines.set(j, "HaplList={");
            }
        }

        HapListInArlequin hapListInArlequin = null;
        int keyword = -1;
        // keyword keeps the last section header seen; every non-header line is parsed under it
        // until the next header.
        for(int l = 0; l < lines.size(); l++)
        {
            String s2 = (String)lines.get(l);
            if(isKeyword(s2) != -1)
                keyword = isKeyword(s2);
            else
            switch(keyword)
            {
            case IN_DATA:
            case IN_DISTANCEMATRIX:
            case IN_STRUCTURE:
            case IN_MANTEL:
            default:
                break;

            // Profile lines must be key=value; lines without '=' are rejected, and lines that do
            // not split into exactly two tokens are skipped.
            case IN_PROFILE:
                if(s2.indexOf("=") == -1)
                    throw new IOException("Wrong format in Profile section.\n" + (String)lines.get(l));
                s2 = s2.replace('=', ' ');
                StringTokenizer stringtokenizer1 = new StringTokenizer(s2);
                if(stringtokenizer1.countTokens() != 2)
                    break;
                String s3 = stringtokenizer1.nextToken();
                if(s3.compareToIgnoreCase("DataType") == 0)
                {
                    if(!stringtokenizer1.nextToken().equals("DNA"))
                        throw new IOException("DataType should be DNA in Profile section.\n" + (String)lines.get(l));
                } else
                if(s3.compareToIgnoreCase("MissingData") == 0)
                    missingData = stringtokenizer1.nextToken().charAt(0);
                else
                if(s3.compareToIgnoreCase("Frequency") == 0)
                    if(stringtokenizer1.nextToken().equals("ABS"))
                        absoluteFrequency = true;
                    else
                        absoluteFrequency = false;
                break;

            case IN_HAPLOTYPEDEFINITION:
                // Lines that contain '=' (such as HaplList={) are skipped; the rest are read as
                // name followed by sequence.
                if(s2.indexOf("=") == -1)
                {
                    s2 = s2.replace('}', ' ').trim();
                    if(s2.length() > 0)
                    {
                        StringTokenizer stringtokenizer2 = new StringTokenizer(s2);
                        if(stringtokenizer2.countTokens() < 2)
                            throw new IOException("Wrong format of HaplList in HaplotypeDefinition section.\n" + (String)lines.get(l));
                        String s6 = stringtokenizer2.nextToken();
                        String s5;
                        // Joins every remaining token, so spaces inside a sequence are dropped.
                        for(s5 = ""; stringtokenizer2.hasMoreTokens(); s5 = s5 + stringtokenizer2.nextToken());
                        if(s5.length() > 0)
                            oneLines.add(new HapListInArlequin(s6, s5));
                    }
                }
                break;

            // Samples holds SampleSize=n lines and data lines of name, frequency, sequence.
            case IN_SAMPLES:
                if(s2.indexOf("=") != -1)
                {
                    s2 = s2.replace('=', ' ');
                    StringTokenizer stringtokenizer3 = new StringTokenizer(s2);
                    if(stringtokenizer3.countTokens() == 2 && stringtokenizer3.nextToken().compareToIgnoreCase("SampleSize") == 0)
                    {
                        String s7 = stringtokenizer3.nextToken();
                        try
                        {
                            // SampleSize must come before the data lines it scales; before that i
                            // is 0 and every relative frequency rounds to 0.
                            i = Integer.valueOf(s7).intValue();
                        }
                        catch(NumberFormatException numberformatexception)
                        {
                            throw new IOException("Wrong format of SampleSize in Samples section.\n" + (String)lines.get(l));
                        }
                    }
                } else
                {
                    s2 = s2.replace('}', ' ').trim();
                    if(s2.length() > 0)
                    {
                        StringTokenizer stringtokenizer4 = new StringTokenizer(s2);
                        if(stringtokenizer4.countTokens() >= 2)
                        {
                            String s8 = stringtokenizer4.nextToken();
                            int j1 = 0;
                            try
                            {
                                if(absoluteFrequency)
                                    j1 = Integer.valueOf(stringtokenizer4.nextToken()).intValue();
                                else
                                    j1 = (int)Math.round((double)i * Double.valueOf(stringtokenizer4.nextToken()).doubleValue());
                            }
                            catch(NumberFormatException numberformatexception1)
                            {
                                throw new IOException("Wrong format of SampleData in Samples section.\n" + (String)lines.get(l));
                            }
                            String s10;
                            for(s10 = ""; stringtokenizer4.hasMoreTokens(); s10 = s10 + stringtokenizer4.nextToken());
                            allSampleInArlequins.add(new SampleInArlequin(s8, j1));
                            // Remembered so that a following one-token line can be appended as a
                            // continuation of this sequence.
                            hapListInArlequin = new HapListInArlequin(s8, s10);
                            oneLines.add(hapListInArlequin);
                        } else
                        if(stringtokenizer4.countTokens() == 1)
                        {
                            String s9 = s2;
                            if(hapListInArlequin != null)
                                hapListInArlequin.seq += s9;
                            else
                                System.out.println("Warning! " + s9);
                        }
                    }
                }
                break;
            }
        }

        // Drops entries with empty sequences, such as sample lines that named only a haplotype;
        // i1-- balances the removal so no element is skipped.
        for(int i1 = 0; i1 < oneLines.size(); i1++)
        {
            String s4 = ((HapListInArlequin)oneLines.get(i1)).seq;
            if(s4.length() == 0)
            {
                oneLines.remove(i1);
                i1--;
            }
        }

        for(int j1 = 0; j1 < allSampleInArlequins.size(); j1++)
        {
            SampleInArlequin sampleInArlequin = (SampleInArlequin)allSampleInArlequins.get(j1);
            String s11 = sampleInArlequin.getName();
            int k1 = sampleInArlequin.getCount();
            String s13 = "";
            // The first entry with a matching name wins, so a HaplList entry listed earlier takes
            // precedence over a later sample-line sequence.
            for(int l1 = 0; l1 < oneLines.size(); l1++)
            {
                HapListInArlequin hapListInArlequin1 = (HapListInArlequin)oneLines.get(l1);
                if(hapListInArlequin1.getName().equals(s11))
                {
                    s13 = hapListInArlequin1.getSeq();
                    break;
                }
            }

            if(s13.length() == 0)
                throw new IOException("Can not find the sequence of " + s11 + " haplotype.");
            Haplotype haplotype = new Haplotype(s13, s11);
            haplotype.setCount(k1);
            allHaplotype.add(haplotype);
        }

        if(allHaplotype.isEmpty())
            throw new IOException("Empty content for Arlequin format.");
        else
            return allHaplotype;
    }

    /**
     * Maps a bracketed header such as [[Samples]] to its section code; the match ignores case and
     * any brackets. Returns -1 for lines with no '[' and for unknown names.
     */
    private static int isKeyword(String s)
    {
        if(s.indexOf("[") == -1)
            return -1;
        s = s.replace('[', ' ');
        s = s.replace(']', ' ');
        s = s.trim();
        s = s.toUpperCase();
        if(s.equals("PROFILE"))
            return IN_PROFILE;
        if(s.equals("DATA"))
            return IN_DATA;
        if(s.equals("HAPLOTYPEDEFINITION"))
            return IN_HAPLOTYPEDEFINITION;
        if(s.equals("DISTANCEMATRIX"))
            return IN_DISTANCEMATRIX;
        if(s.equals("SAMPLES"))
            return IN_SAMPLES;
        if(s.equals("STRUCTURE"))
            return IN_STRUCTURE;
        return !s.equals("MANTEL") ? -1 : IN_MANTEL;
    }

    protected static final int IN_PROFILE = 0;
    protected static final int IN_DATA = 1;
    protected static final int IN_HAPLOTYPEDEFINITION = 2;
    protected static final int IN_DISTANCEMATRIX = 3;
    protected static final int IN_SAMPLES = 4;
    protected static final int IN_STRUCTURE = 5;
    protected static final int IN_MANTEL = 6;
}
