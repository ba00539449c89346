package com.elrorio.inet.mime;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteTokenizer;
import com.elrorio.util.Validator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MimeMessage implements Serializable
{
   protected byte[] definedBody;
   protected byte[] messageBody;
   protected byte[] message;
   protected String contentType;
   protected String characterEncoding;
   protected Vector headers;
   protected Vector parts;
   protected Hashtable headerIndex;
   protected boolean changed;
   private File bodyFile;

   public MimeMessage()
   {
      this.definedBody = null;
      this.messageBody = null;
      this.message = null;
      this.contentType = null;
      this.characterEncoding = null;
      this.headers = new Vector();
      this.parts = new Vector();
      this.headerIndex = new Hashtable();
      this.changed = false;
      this.bodyFile = null;
      Validator validator = new Validator();
      if (mode == 0)
      {
         if (validator.isValid())
         {
            this.headers = new Vector();
            this.parts = new Vector();
         }
         else {
            throw new RuntimeException(validator.getMessage());
         }
      }
   }

   public MimeMessage(byte[] data) throws MimeException
   {
      this.definedBody = null;
      this.messageBody = null;
      this.message = null;
      this.contentType = null;
      this.characterEncoding = null;
      this.headers = new Vector();
      this.parts = new Vector();
      this.headerIndex = new Hashtable();
      this.changed = false;
      this.bodyFile = null;
      this.message = data;
      try
      {
         ByteBuffer localByteBuffer1 = new ByteBuffer(data);
         ByteBuffer localByteBuffer2 = new ByteBuffer();
         ByteBuffer localByteBuffer3 = new ByteBuffer();
         int i = localByteBuffer1.indexOf(strings[12].getBytes());
         if (i != -1)
         {
            localByteBuffer2.append(localByteBuffer1.getBuffer(0, i));
            localByteBuffer3.append(localByteBuffer1.getBuffer(i + 4));
         }
         else
         {
            // no header/body separator found: split line by line
            ByteTokenizer tokenizer = new ByteTokenizer(localByteBuffer1, strings[4].getBytes(), true, false);
            int j = 0;
            int k = 0;
            while (tokenizer.hasMoreElements())
            {
               ByteBuffer localByteBuffer4 = (ByteBuffer)tokenizer.nextElement();
               if (j == 0)
               {
                  if ((localByteBuffer4.indexOf((byte)' ') == 0) || (localByteBuffer4.indexOf((byte)'\t') == 0))
                  {
                     // continuation of a folded header line
                     localByteBuffer2.append(localByteBuffer4);
                     localByteBuffer2.append(strings[4].getBytes());
                     k++;
                     continue;
                  }
                  if (localByteBuffer4.indexOf((byte)':') != -1)
                  {
                     localByteBuffer2.append(localByteBuffer4);
                     localByteBuffer2.append(strings[4].getBytes());
                     k++;
                     continue;
                  }
               }
               j = 1;
               localByteBuffer3.append(localByteBuffer4);
               localByteBuffer3.append(strings[4].getBytes());
               k++;
            }
         }
         parseHeaders(localByteBuffer2);
         parseParts(localByteBuffer3);
      }
      catch (Exception localException)
      {
         this.changed = false;
         return;
      }
      finally
      {
         this.changed = false;
      }
   }

   public byte[] getMessage()
      throws MimeException
   {
      if ((this.message != null) && (!isChanged()))
         return this.message;
      try
      {
         ByteBuffer localByteBuffer1 = new ByteBuffer();
         for (int i = 0; i < this.headers.size(); i++)
         {
            localByteBuffer1.append(((MimeHeader)this.headers.elementAt(i)).toString(), strings[0]);
            localByteBuffer1.append(strings[4], strings[0]);
         }
         if ((this.definedBody != null) && (this.definedBody.length > 0))
         {
            localByteBuffer1.append(strings[4], strings[0]);

            Codec localCodec1 = CodecFactory.getCodec(getContentTransferEncoding());
            if (localCodec1 == null)
            {
               localByteBuffer1.append(this.definedBody);
            }
            else
            {
               char[] arrayOfChar = localCodec1.encode(this.definedBody);
               if (localCodec1 instanceof Uuencode)
               {
                  // break the encoded output every 64 characters
                  for (int j1 = 0; j1 < arrayOfChar.length; j1++)
                  {
                     if ((j1 % 64 == 0) && (j1 > 0))
                        localByteBuffer1.append('\n');
                     localByteBuffer1.append(arrayOfChar[j1]);
                  }
               }
               else
               {
                  localByteBuffer1.append(new String(arrayOfChar), strings[0]);
               }
            }
            if (this.parts.size() > 0)
               localByteBuffer1.append(strings[4], strings[0]);
            for (int n = 0; n < this.parts.size(); n++)
            {
               localByteBuffer1.append(strings[4], strings[0]);
               localByteBuffer1.append(strings[3], strings[0]);
               localByteBuffer1.append(getBoundary(), strings[0]);
               localByteBuffer1.append(strings[4], strings[0]);
               localByteBuffer1.append(((MimeMessage)this.parts.elementAt(n)).getMessage());
            }
         }
         else
         {
            localByteBuffer1.append(strings[4], strings[0]);
            byte[] arrayOfByte1 = this.messageBody;
            if ((arrayOfByte1 != null) && (arrayOfByte1.length > 0))
            {
               localByteBuffer1.append(this.messageBody);
               if (this.parts.size() > 0)
                  localByteBuffer1.append(strings[4], strings[0]);
            }
            for (int n = 0; n < this.parts.size(); n++)
            {
               if (n != 0)
                  localByteBuffer1.append(strings[4], strings[0]);
               localByteBuffer1.append(strings[3], strings[0]);
               localByteBuffer1.append(getBoundary(), strings[0]);
               localByteBuffer1.append(strings[4], strings[0]);
               localByteBuffer1.append(((MimeMessage)this.parts.elementAt(n)).getMessage());
            }
         }
         if (this.parts.size() > 0)
         {
            localByteBuffer1.append(strings[4], strings[0]);
            localByteBuffer1.append(strings[3], strings[0]);
            localByteBuffer1.append(getBoundary(), strings[0]);
            localByteBuffer1.append(strings[3], strings[0]);
            localByteBuffer1.append(strings[4], strings[0]);
         }
         return localByteBuffer1.toByteArray();
      }
      catch (UnsupportedEncodingException localException8)
      {
         throw new MimeException(strings[2], localException8);
      }
   }

   // true if this message or any of its parts, at any depth, changed since it was parsed
   private boolean isChanged()
   {
      for (int i = 0; i < this.parts.size(); i++)
      {
         if (((MimeMessage)this.parts.elementAt(i)).isChanged())
            return true;
      }
      return this.changed;
   }

   private void parseParts(ByteBuffer body)
      throws UnsupportedEncodingException, MimeException
   {
      MimeHeader localMimeHeader = getHeader(strings[7]);
      if (localMimeHeader == null)
      {
         this.messageBody = body.toByteArray();
         return;
      }
      if (!localMimeHeader.getValue().toLowerCase().startsWith(strings[10]))
      {
         this.messageBody = body.toByteArray();
         return;
      }
      MimeHeaderAttr localMimeHeaderAttr = localMimeHeader.getAttribute(strings[9]);
      if ((localMimeHeaderAttr == null) || (localMimeHeaderAttr.value == null))
      {
         this.messageBody = body.toByteArray();
         return;
      }
      localMimeHeaderAttr = localMimeHeader.getAttribute(strings[9]);
      String str1 = strings[19] + removeChar(localMimeHeaderAttr.value.trim(), '"') + strings[4];
      int i = body.indexOf(strings[19] + removeChar(localMimeHeaderAttr.value.trim(), '"') + strings[3], strings[0]);
      if (i == -1)
         i = body.indexOf(strings[3] + removeChar(localMimeHeaderAttr.value.trim(), '"') + strings[3], strings[0]);
      ByteBuffer localByteBuffer;
      if (i == -1)
         localByteBuffer = body.getBuffer(0);
      else
         localByteBuffer = body.getBuffer(0, i);
      if (localByteBuffer.startsWith(strings[3], strings[0]))
      {
         ByteBuffer localByteBuffer1 = new ByteBuffer();
         localByteBuffer1.append(strings[4], strings[0]);
         localByteBuffer1.append(localByteBuffer);
         localByteBuffer = localByteBuffer1;
      }
      ByteTokenizer tokenizer = new ByteTokenizer(localByteBuffer, str1.getBytes(strings[0]), true, false);
      // the text before the first boundary is the preamble
      if (tokenizer.hasMoreElements())
         this.messageBody = tokenizer.nextBuffer().toByteArray();
      while (tokenizer.hasMoreElements())
      {
         ByteBuffer localByteBuffer3 = tokenizer.nextBuffer();
         addPart(new MimeMessage(localByteBuffer3.toByteArray()));
      }
   }

   private void parseHeaders(ByteBuffer headerData)
      throws UnsupportedEncodingException, MimeException
   {
      byte[] arrayOfByte = { 13, 10 };
      ByteTokenizer tokenizer = new ByteTokenizer(headerData, arrayOfByte, true);
      MimeHeader localMimeHeader = null;
      ByteBuffer localByteBuffer1 = tokenizer.nextBuffer();
      ByteBuffer localByteBuffer2 = new ByteBuffer();
      if (!tokenizer.hasMoreElements())
      {
         localMimeHeader = new MimeHeader();
         localMimeHeader.parse(headerData);
         if (localMimeHeader.isValid())
            addHeader(localMimeHeader);
      }
      while (tokenizer.hasMoreElements())
      {
         // set when the input ends inside a folded header line
         boolean endsInFold = false;
         localByteBuffer2.append(localByteBuffer1);
         localByteBuffer1 = tokenizer.nextBuffer();
         while (localByteBuffer1.startsWith(" ", strings[0]) || localByteBuffer1.startsWith("\t", strings[0]))
         {
            localByteBuffer2.append(localByteBuffer1);
            if (!tokenizer.hasMoreElements())
            {
               endsInFold = true;
               break;
            }
            localByteBuffer1 = tokenizer.nextBuffer();
         }
         if (localByteBuffer2.toString().trim().length() > 0)
         {
            localMimeHeader = new MimeHeader();
            localMimeHeader.parse(localByteBuffer2);
            addHeader(localMimeHeader);
         }
         localByteBuffer2 = new ByteBuffer();
         if ((!tokenizer.hasMoreElements()) && (!endsInFold))
         {
            localByteBuffer2.append(localByteBuffer1);
            localMimeHeader = new MimeHeader();
            localMimeHeader.parse(localByteBuffer2);
            addHeader(localMimeHeader);
         }
      }
   }

   protected static String removeChar(String text, char unwanted)
   {
      int i = text.length();
      StringBuffer localStringBuffer = new StringBuffer(i);
      for (int j = 0; j < i; j++)
      {
         char c = text.charAt(j);
         if (c != unwanted)
            localStringBuffer.append(c);
      }
      return localStringBuffer.toString();
   }

   public void setContentType(String type)
      throws MimeException
   {
      synchronized (this)
      {
         this.contentType = type;
      }
      addReplaceHeader(new MimeHeader(strings[7], type));
   }

   public String getContentType()
   {
      return this.contentType;
   }

   public String getContentTransferEncoding()
   {
      MimeHeader localMimeHeader = getHeader(strings[1]);
      if ((mode == 0) && (localMimeHeader == null))
         return null;
      return localMimeHeader.getValue();
   }

   public void setBodyAsFile(File file)
   {
      this.changed = true;
      this.bodyFile = file;
      this.definedBody = strings[6].getBytes();
      this.messageBody = null;
   }

   public File getBodyAsFile()
   {
      return this.bodyFile;
   }

   public void setBody(String body)
   {
      synchronized (this)
      {
         setBody(body.getBytes());
      }
   }

   public void setBody(String body, String charset)
      throws MimeException
   {
      synchronized (this)
      {
         this.changed = true;
         try
         {
            this.definedBody = body.getBytes(charset);
            this.messageBody = null;
         }
         catch (UnsupportedEncodingException localException)
         {
            throw new MimeException(strings[14] + charset + strings[15], localException);
         }

         MimeHeader localMimeHeader1 = getHeader(strings[7]);
         if (localMimeHeader1 == null)
            localMimeHeader1 = new MimeHeader(strings[7], strings[17]);
         String str = localMimeHeader1.getValue().toLowerCase();
         if (str.startsWith(strings[13]))
         {
            str = charset;
            if (str == null)
               localMimeHeader1.addAttribute(new MimeHeaderAttr(strings[16], strings[0]));
            else
               localMimeHeader1.addAttribute(new MimeHeaderAttr(strings[16], charset));
         }
         addReplaceHeader(localMimeHeader1);
      }
   }

   public void setBody(byte[] body)
   {
      synchronized (this)
      {
         this.changed = true;
         this.definedBody = body;
         this.messageBody = null;
      }
   }

   public void setBody(File file)
      throws IOException
   {
      synchronized (this)
      {
         FileInputStream localFileInputStream = new FileInputStream(file);
         try
         {
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            byte[] arrayOfByte = new byte[1024];
            for (int i = 0; (i = localFileInputStream.read(arrayOfByte)) != -1; )
            {
               localByteArrayOutputStream.write(arrayOfByte, 0, i);
            }
            setBody(localByteArrayOutputStream.toByteArray());
         }
         catch (IOException localIOException)
         {
            throw localIOException;
         }
         finally
         {
            localFileInputStream.close();
         }
      }
   }

   public String getHeaderValue(String name)
   {
      MimeHeader localMimeHeader = getHeader(name);
      if ((mode == 0) && (localMimeHeader == null))
         return null;
      return localMimeHeader.getValue();
   }

   public MimeHeader getHeader(String name)
   {
      MimeHeader localMimeHeader = (MimeHeader)this.headerIndex.get(name.toLowerCase());
      if ((mode == 0) && (localMimeHeader == null))
      {
         Enumeration localEnumeration11 = this.headerIndex.keys();
         while (localEnumeration11.hasMoreElements())
         {
            String str = (String)localEnumeration11.nextElement();
            if (str.equalsIgnoreCase(name))
            {
               localMimeHeader = (MimeHeader)this.headerIndex.get(str);
               break;
            }
         }
      }
      return localMimeHeader;
   }

   public String getBody()
      throws MimeException
   {
      String str = null;
      byte[] arrayOfByte = null;
      try
      {
         String str1 = null;
         MimeHeader localMimeHeader = getHeader(strings[7]);
         if (localMimeHeader != null)
         {
            MimeHeaderAttr localMimeHeaderAttr = localMimeHeader.getAttribute(strings[16]);
            if (localMimeHeaderAttr != null)
               str1 = localMimeHeaderAttr.getValue();
         }
         if (str1 == null)
            str1 = strings[18];
         arrayOfByte = getBodyData();
         if (arrayOfByte != null)
            str = new String(arrayOfByte, str1);
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException)
      {
         str = new String(arrayOfByte);
      }
      catch (Exception localException)
      {
      }
      if ((mode == 0) && (str == null))
         str = "";
      return str;
   }

   public byte[] getBodyData()
      throws MimeException
   {
      byte[] arrayOfByte = null;
      try
      {
         if (this.messageBody != null)
         {
            Codec localCodec = null;
            MimeHeader localMimeHeader = getHeader(strings[1]);
            if (localMimeHeader != null)
               localCodec = CodecFactory.getCodec(localMimeHeader.getValue());
            if (localCodec != null)
               return localCodec.decode(new String(this.messageBody, strings[0]).toCharArray());
            return this.messageBody;
         }
         arrayOfByte = this.definedBody;
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException)
      {
         localUnsupportedEncodingException.printStackTrace();
      }
      catch (Exception localException)
      {
         localException.printStackTrace();
      }
      return arrayOfByte;
   }

   public byte[] getRawBodyData()
   {
      if (this.messageBody != null)
         return this.messageBody;
      return this.definedBody;
   }

   public String getBoundary()
      throws MimeException
   {
      String str = null;
      MimeHeader localMimeHeader = getHeader(strings[7]);
      if (localMimeHeader == null)
         return null;
      MimeHeaderAttr localMimeHeaderAttr = localMimeHeader.getAttribute(strings[9]);
      if ((localMimeHeaderAttr == null) || (localMimeHeaderAttr.value == null))
         return null;
      str = localMimeHeaderAttr.getValue().trim();
      return str;
   }

   private String randomSuffix()
   {
      return Double.toString(Math.random() * 1000.0D);
   }

   public void addPart(MimeMessage part)
      throws MimeException
   {
      synchronized (this)
      {
         this.changed = true;
         this.parts.addElement(part);

         if (mode == 0)
         {
            if (getBoundary() == null)
            {
               String str1 = strings[11] + Long.toString(System.currentTimeMillis()) + "" + randomSuffix();

               MimeHeader localMimeHeader1 = getHeader(strings[7]);
               MimeHeader localMimeHeader2 = new MimeHeader(strings[7], strings[8]);
               if (localMimeHeader1 != null)
               {
                  if (localMimeHeader1.getValue().startsWith(strings[10]))
                     localMimeHeader2 = localMimeHeader1;
               }
               localMimeHeader2.addAttribute(new MimeHeaderAttr(strings[9], str1));
               addReplaceHeader(localMimeHeader2);
               this.contentType = new String(strings[8]);
            }
            removeHeader(strings[1]);
         }
      }
   }

   public Enumeration getParts()
   {
      return this.parts.elements();
   }

   public void removePart(int index)
   {
      synchronized (this)
      {
         this.changed = true;
         this.parts.removeElementAt(index);
      }
   }

   public void removeParts()
   {
      synchronized (this)
      {
         this.changed = true;
         this.parts.clear();
      }
   }

   public void addHeader(MimeHeader header)
   {
      synchronized (this)
      {
         this.changed = true;
         String str = header.name.toLowerCase();
         if (mode != 0)
            return;
         if (str.equals(strings[5]))
            this.contentType = header.value;
         this.headers.addElement(header);
         this.headerIndex.put(header.getName().toLowerCase(), header);
      }
   }

   public void addReplaceHeader(MimeHeader header)
   {
      synchronized (this)
      {
         this.changed = true;
         int i = indexOfHeader(header.name);
         if ((mode != 0) || (i != -1))
            this.headers.set(i, header);
         else
            addHeader(header);
         if (header.name.toLowerCase().equals(strings[5]))
            this.contentType = header.value;
         if (mode != 0)
            this.headers.set(i, header);
         this.headerIndex.put(header.name.toLowerCase(), header);
      }
   }

   public void addReplaceHeader(String name, String value)
      throws MimeException
   {
      synchronized (this)
      {
         addReplaceHeader(new MimeHeader(name, value));
      }
   }

   private int indexOfHeader(String name)
   {
      int i = -1;
      for (int j = 0; j < this.headers.size(); j++)
      {
         MimeHeader localMimeHeader = (MimeHeader)this.headers.elementAt(j);
         if (localMimeHeader.name.toLowerCase().equals(name.toLowerCase()))
         {
            i = j;
            break;
         }
      }
      return i;
   }

   public void addHeader(String name, String value)
      throws MimeException
   {
      addHeader(new MimeHeader(name, value));
   }

   public void removeHeader(String name)
   {
      if (!this.headerIndex.containsKey(name.toLowerCase()))
         return;
      this.changed = true;
      Vector localVector = new Vector();

      for (int i = 0; i < this.headers.size(); i++)
      {
         MimeHeader localMimeHeader = (MimeHeader)this.headers.elementAt(i);
         if (localMimeHeader.getName().equalsIgnoreCase(name))
            localVector.add(localMimeHeader);
      }
      for (int i = 0; i < localVector.size(); i++)
      {
         this.headers.remove(localVector.elementAt(i));
      }
      this.headerIndex.remove(name.toLowerCase());
   }

   public Enumeration getHeaders()
   {
      return this.headers.elements();
   }

   public Enumeration getHeaders(String name)
   {
      Vector localVector = new Vector();
      for (int i = 0; i < this.headers.size(); i++)
      {
         MimeHeader localMimeHeader = (MimeHeader)this.headers.elementAt(i);
         if (localMimeHeader.getName().equalsIgnoreCase(name))
            localVector.addElement(localMimeHeader);
      }
      return localVector.elements();
   }

   public MimeMessage getPart(int index)
   {
      return (MimeMessage)this.parts.elementAt(index);
   }

   public static int mode;
   public static int controlState;
   private static final String[] strings;

   static
   {
      String[] arreglo = new String[20];
      char[] c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      String tem = new String(c1).intern();
      arreglo[0] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[1] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[2] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[3] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[4] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[5] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[6] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[7] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[8] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[9] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[10] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[11] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[12] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[13] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[14] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[15] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[16] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[17] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[18] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[19] = tem;

      strings = arreglo;
   }

}
