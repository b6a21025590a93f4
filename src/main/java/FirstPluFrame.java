/*
 * Opens an ImageJ plug-in window for filtering ultrasound images, listing the ".bmp" files of a
 * working folder as buttons down the left side, with a log area in the centre. The constructor
 * first creates the JalviNoLyh component and sets the default parameters, then builds the view;
 * the window's menus and buttons are live only after both steps. Clicking a file button reads and
 * shows that image, then passes its absolute path to the component's tordeTec call. The Tools menu
 * items only change the algorithm label. The File menu opens an image for display or saves the log
 * text to a file.
 */
import RallaVio.RallaVio_2;

import SelviVio.JalviNoLyh;

import com.mathworks.toolbox.javabuilder.MWException;

import ij.ImagePlus;
import ij.gui.GUI;
import ij.plugin.frame.PlugInFrame;

import tordeTec.TordeTec;

import imread.Imread;

import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import test1d.Test1d;

public class FirstPluFrame extends PlugInFrame implements ActionListener { 
	private Imread imread = null;
	private Test1d test1d = null;
	private Object arg0 = null,arg1 = null,arg2 = null,arg3 = null,arg4 = null;
	/**
	 * Read once when the class loads, from the "workDir" system property, with a fixed folder as
	 * the fallback; it decides which files become buttons and is shown in the top bar.
	 */
	private static String workDir = System.getProperty("workDir", "G:\\ISRAP_Paper");
	JTextArea jta = null;
	JScrollPane jScrollpane = null;
	MenuBar jmb = null;
	Menu jm1 = null, jm2 = null,jm3 = null,jm4 = null,jm5 = null;
	MenuItem jmt1 = null,jmt2 = null,SRAD1D,SRAD2D,SRAD3D,ISRAD1D,ISRAD2D,ISRAD3D;
	ImagePlus imgp,imgt;
	Image srcImg,targetImg;
	ImageIcon icon;
	JLabel label;
	JTextArea wArea;
	Panel wPanel;
	Panel scPanel;
	Panel fsPanel;
	JTextArea methodArea;
	ArrayList<Button> buttons;
	ArrayList<File> imgs;
	Object ilterNum,ilterNum2;
	TordeTec tordeTec;
    /**
     * Boxed Object fields like these are the argument shapes the component calls take; in this
     * class only ilterNum is ever passed on.
     */
    Object [][]object={{0,0,1},{1,1,2}};
    Object I;
	Object diff_im;
	Object delta_t;
	Object hN;
	Object hS;
	Object hE;
	Object hW;
	Object hNE;
	Object hSE;
	Object hSW;
	Object hNW;
	Object kappa;
	Object option;
	Object dx;
	Object dy;
	Object dd;
	Object flag;
	Object init;
	private static final long serialVersionUID = 1L;
	
	private void initData() {
		try {
		delta_t=0;
		kappa=3;
		option=2;
		init=0;
		flag=0;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	RallaVio_2 rallaVio;
	JalviNoLyh jalviNoLyh;
	public FirstPluFrame(String title) {
		super(title);
		buttons = new ArrayList<Button>();
		imgs = new ArrayList<File>();
		// ilterNum is the second argument of every tordeTec call made from a file button, so each
		// filter run gets 100.
		ilterNum=100;
		ilterNum2=1;
        // The time printed covers only creating the component and initData, not building the view.
        long starttime=System.currentTimeMillis();
		try {
			jalviNoLyh = new JalviNoLyh();
			initData();
		} catch (MWException e) {
			e.printStackTrace();
		}finally {
		     long endtime=System.currentTimeMillis();
		     System.out.println("程序运行的时间为："+(endtime-starttime)+"毫秒");
		}
		// The view is built even if the component constructor threw, in which case jalviNoLyh
		// stays null.
		initView();
		pack();
		GUI.center(this);
		show();
	}
	//初始化布局函数
	private void initView(){
		jta=new JTextArea(16,50);
		Font font = new Font("Serif", Font.PLAIN, 20);
		jta.setFont(font);
		jta.append("程序运行中……\t\n");
		jta.append("运行数据>\t");
		jScrollpane=new JScrollPane(jta);
		jmb=new MenuBar();
		jm1=new Menu("\t文件(F)");
		jm2=new Menu("\t编辑(E)");
		jm3=new Menu("\t工具(T)");
		jm4=new Menu("\t查看(V)");
		jm5=new Menu("\t帮助(H)");
		jm1.setFont(font);
		jm2.setFont(font);
		jm3.setFont(font);
		jm4.setFont(font);
		jm5.setFont(font);
		jmt1=new MenuItem("      打开(O)      Ctrl+O");
		jmt1.setFont(font);
		jmt1.setActionCommand("open");
		jmt1.addActionListener(this);
		jmt2=new MenuItem("      保存(S)      Ctrl+S");
		jmt2.setFont(font);
		jmt2.addActionListener(this);
		jmt2.setActionCommand("save");
		
		SRAD1D = new MenuItem("      SRAD一维     ");
		SRAD2D = new MenuItem("      SRAD二维      ");
		SRAD3D = new MenuItem("      SRAD三维      ");
		ISRAD1D = new MenuItem("      ISRAD一维      ");
		ISRAD2D = new MenuItem("      ISRAD二维      ");
		ISRAD3D = new MenuItem("      ISRAD三维      ");
				
		SRAD1D.setActionCommand("SRAD1D");
		SRAD2D.setActionCommand("SRAD2D");
		SRAD3D.setActionCommand("SRAD3D");
		ISRAD1D.setActionCommand("ISRAD1D");
		ISRAD2D.setActionCommand("ISRAD2D");
		ISRAD3D.setActionCommand("ISRAD3D");
		
		SRAD1D.addActionListener(this.mAorActionListener);
		SRAD2D.addActionListener(this.mAorActionListener);
		SRAD3D.addActionListener(this.mAorActionListener);
		ISRAD1D.addActionListener(this.mAorActionListener);
		ISRAD2D.addActionListener(this.mAorActionListener);
		ISRAD3D.addActionListener(this.mAorActionListener);
		
		imgp=new ImagePlus();
		imgt=new ImagePlus();
		setMenuBar(jmb);
		jmb.add(jm1);
		jmb.add(jm2);
		jmb.add(jm3);
		jmb.add(jm4);
		jmb.add(jm5);
		jm1.add(jmt1);
		jm1.add(jmt2);
		jm3.add(SRAD1D);
		jm3.add(SRAD2D);
		jm3.add(SRAD3D);
		jm3.add(ISRAD1D);
		jm3.add(ISRAD2D);
		jm3.add(ISRAD3D);
		
		fsPanel = new Panel();
		// Only names ending exactly in ".bmp" (case-sensitive) become buttons. Each button's
		// command is the trimmed file name, which mImageListener matches back to the File. A folder
		// that is missing or can't be read gives no buttons.
		File file = new File(FirstPluFrame.workDir);
		File[] files = file.listFiles();
		if(files==null) files = new File[0];
		for(File f:files){
			if(f.getName().endsWith(".bmp")){
				Button button = new Button(f.getName());
				button.setBackground(Color.WHITE);
				button.setActionCommand(f.getName().trim());
				button.addActionListener(mImageListener);
				this.imgs.add(f);
				this.fsPanel.add(button);
				buttons.add(button);
			}	
		}
		//每个图像文件按钮占一行
		this.fsPanel.setLayout(new GridLayout(imgs.size(),1));
		
		
		Image img = null;
		try {
			// The icon is looked up next to this class on the classpath; an IOException is only
			// printed, leaving img null.
			img = ImageIO.read(getClass().getResource("filter.jpg"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.wPanel = new Panel();
		this.wArea = new JTextArea(1,1);
		this.wArea.setText(FirstPluFrame.workDir);
		this.wArea.setFont( new Font("Serif", Font.PLAIN, 16));
		this.wPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		//labels
		Label mwLabel = new Label("工作目录：");
		mwLabel.setFont( new Font("Serif", Font.PLAIN, 16));
		Label methodLabel = new Label("滤波算法：");
		methodLabel.setFont(new Font("Serif",  Font.PLAIN, 16));
		this.wPanel.add(mwLabel);
		this.wPanel.add(this.wArea);
		this.wPanel.add(methodLabel);
		this.methodArea = new JTextArea(1,1);
		
		this.wPanel.add(this.methodArea);
		add(wPanel,"North");
		add(new JScrollPane(fsPanel),"West");
		add(jScrollpane,"Center");
		setSize(800, 600); 
		setIconImage(img);
		setLocation(300, 200);
		setTitle("超声降噪工具箱");
		setVisible(true); 
		// The earlier size and location take effect only when the user restores the window from
		// its maximized state.
		setExtendedState(MAXIMIZED_BOTH);
		requestFocus();
	}
	@Override
	public void run(String arg) {
		super.run(arg);
	}
	public static void main(String args[]) {
		FirstPluFrame firstPluFrame = new FirstPluFrame("第一个插件程序");
		firstPluFrame.setTitle("超声图像工具箱");
	}
	private ActionListener mImageListener = new ActionListener(){

		// Each button's command is compared with every listed file, so the image shown and
		// filtered is the file whose trimmed name equals the command. Any exception, including one
		// from the filter call, is both printed and appended to the log so the user sees it.
		public void actionPerformed(ActionEvent e){
			try {
				//开始滤波
				for(File img:imgs){
					if(e.getActionCommand().equals(img.getName().trim())){
						srcImg= ImageIO.read(img);
						jta.append("打开原图图像"+img.getAbsolutePath()+"\t\n");
						// The same ImagePlus is reused for every source image, so a later click
						// replaces the image shown earlier.
						imgp.setImage(srcImg);
						imgp.setTitle(img.getName()+"(原图像)");
						imgp.show();
						jta.append("正在执行2D滤波……");
						//调用2D滤波
						jalviNoLyh.tordeTec(1,ilterNum,img.getAbsolutePath());
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				jta.append(e2+"\t\n");
			}
		}	
	};
	
	private ActionListener mAorActionListener = new ActionListener(){

		// The chosen algorithm is only shown in methodArea; the file-button handler does not read
		// it, so the filter it runs does not depend on this choice.
		public void actionPerformed(ActionEvent e) {
			if(e.getActionCommand().equals("SRAD1D")){
				methodArea.setText("SRAD 一维滤波");
				try {
					Object filename = "filename";
					Object ilters = 10;
					Object outputfile = "1dtest";
					Object sigma = 10, rou = 10;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			if(e.getActionCommand().equals("SRAD2D")){
				methodArea.setText("SRAD 二维滤波");
			}
			if(e.getActionCommand().equals("SRAD3D")){
				methodArea.setText("SRAD 三维滤波");
			}
			if(e.getActionCommand().equals("ISRAD1D")){
				methodArea.setText("ISRAD 一维滤波");
			}
			if(e.getActionCommand().equals("ISRAD2D")){
				methodArea.setText("ISRAD 二维滤波");
			}
			if(e.getActionCommand().equals("ISRAD3D")){
				methodArea.setText("ISRAD 三维滤波");
			}
		}
	};
	
	//Menu菜单监控函数
	public void actionPerformed(ActionEvent e) {
		// showOpenDialog blocks until the user closes it. Cancelling leaves no selected file, so
		// the method returns before any read.
		if(e.getActionCommand().equals("open")){
			JFileChooser jfc1=new JFileChooser();
			jfc1.setDialogTitle("请选择文件……");
			jfc1.showOpenDialog(null);
			jfc1.setVisible(true);
			if(jfc1.getSelectedFile()==null){
				return;
			}
			String filename =jfc1.getSelectedFile().getPath();
			try{				
				// Like a file button, this replaces whatever image imgp held before.
				srcImg= ImageIO.read(new File(filename));
				jta.append("打开原图图像"+filename+"\t\n");
				imgp.setImage(srcImg);
				imgp.setTitle("原图像");
				imgp.show();
			}catch(Exception excp){
				excp.printStackTrace();
			}
		}
		if(e.getActionCommand().equals("save")){
			JFileChooser jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle("请选择保存的文件夹");
			jFileChooser.setVisible(true);
			jFileChooser.showSaveDialog(null);
			if(jFileChooser.getSelectedFile()==null){
				return;
			}
			String filenameString = jFileChooser.getSelectedFile().getAbsolutePath();
			FileWriter fw = null;
			BufferedWriter bw = null;
			try {
				// FileWriter without the append flag truncates an existing file, so the chosen
				// file ends up holding exactly the current log text.
				fw = new FileWriter(filenameString);
				bw = new BufferedWriter(fw);
				bw.write(jta.getText());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			finally {
				try {
					bw.close();
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
		}
	}
}
