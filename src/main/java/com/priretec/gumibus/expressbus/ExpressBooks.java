/*
 * Lets the user enter a card number across four text fields, save it to a private app file,
 * restore it on the next start, and open the reservation inquiry screen in one of two modes.
 * onCreate wires the fields, their focus-advancing watchers and the click listeners, then calls
 * Load to fill the fields from card_num.txt when the first field is empty. The save button copies
 * the four field texts into the num_*_save fields, checks the combined length and only then calls
 * Save, which reads those fields, so Save depends on that order. Save and Load share one
 * slash-separated format, for example "1234/5678/9012/3456".
 */
package com.priretec.gumibus.expressbus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cauly.android.ad.AdView;
import com.priretec.gumibus.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ExpressBooks extends Activity { // 고속 버스 예매

	String startTime, cardNum; 
	KobusItem2 item;
	ArrayList<String> chairnum;
	String pSeat_no = "";
	int man = 0, kid = 0;
	boolean cardKind = true;
	
    /**
     * Passed as the int extra "mode" to ExpressBookInquiryNum by the row click listeners: the
     * kobus row sends KOBUS and the hticket row sends HTICKET.
     */
    private static final int KOBUS = 0;    // 코버스 고유번호 0
    private static final int HTICKET = 1;   // H티켓 고유번호 1
    private static final int EASYTICKET = 2; // 이지티켓 고유번호 2

	private EditText express_book_card_num_input_one_save;
	private EditText express_book_card_num_input_two_save;
	private EditText express_book_card_num_input_three_save;
	private EditText express_book_card_num_input_four_save;

	/**
	 * The save button fills these just before Save runs, and Save writes these strings rather than
	 * the live field text.
	 */
	private String num_one_save;
	private String num_two_save;
	private String num_three_save;
	private String num_four_save;
	
	private Button express_book_card_num_save; 
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_express_books);
		

		express_book_card_num_input_one_save = (EditText)findViewById(R.id.express_book_card_num_input_one_save);
		express_book_card_num_input_two_save = (EditText)findViewById(R.id.express_book_card_num_input_two_save);
		express_book_card_num_input_three_save = (EditText)findViewById(R.id.express_book_card_num_input_three_save);
		express_book_card_num_input_four_save = (EditText)findViewById(R.id.express_book_card_num_input_four_save);
		
		// Only the first three fields get a watcher, because each one moves focus on to the next
		// field and the fourth has no field after it.
		express_book_card_num_input_one_save.addTextChangedListener(et_one_save);
		express_book_card_num_input_two_save.addTextChangedListener(et_two_save);
		express_book_card_num_input_three_save.addTextChangedListener(et_three_save);
		
		  AdView adView = (AdView) findViewById(R.id.ad);
		  
		  // The else belongs to the inner if, so the "no saved number" toast shows only when the
		  // first field is empty and Load returns false.
		  if(express_book_card_num_input_one_save.getText().toString().equals(""))
				 if(Load())
					 Toast.makeText(ExpressBooks.this, "저장되있던 카드번호가 세팅되었습니다. ", Toast.LENGTH_SHORT).show();
				 else
					 Toast.makeText(ExpressBooks.this, "저장되있는 카드번호가 없습니다.", Toast.LENGTH_SHORT).show(); 	 
		  
		  RelativeLayout express_kobus_row = (RelativeLayout)findViewById(R.id.express_kobus_row);
		  express_kobus_row.setOnClickListener( new View.OnClickListener() {
			// Row를 눌렀을때 조회 모드를 전달한다.
			public void onClick(View v) {
				// Both rows start the same inquiry screen, and only the mode extra differs between
				// them.
				Intent intent = new Intent(ExpressBooks.this, ExpressBookInquiryNum.class);
				intent.putExtra("mode", KOBUS);
				startActivity(intent);
			}
		});
     
		  RelativeLayout express_hticket_row = (RelativeLayout)findViewById(R.id.express_hticket_row);
		  express_hticket_row.setOnClickListener( new View.OnClickListener() {
			// Row를 눌렀을때 조회 모드를 전달한다.
			public void onClick(View v) {
				Intent intent = new Intent(ExpressBooks.this, ExpressBookInquiryNum.class);
				intent.putExtra("mode", HTICKET);
				startActivity(intent);
			}
		});
		  
		  express_book_card_num_save = (Button)findViewById(R.id.express_book_card_normal);
			express_book_card_num_save.setOnClickListener( new View.OnClickListener() {
				
				public void onClick(View v) {
					//바이브레이션
					Vibrator  vibe  = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					// Vibrates for 70 ms as click feedback, before any validation.
					vibe.vibrate(70);
					
					num_one_save = express_book_card_num_input_one_save.getText().toString();
					num_two_save = express_book_card_num_input_two_save.getText().toString();
					num_three_save = express_book_card_num_input_three_save.getText().toString();
					num_four_save = express_book_card_num_input_four_save.getText().toString();
					
					// The parts are joined without separators only for the length check. For
					// example, "1234", "5678", "9012" and "3" give 13 characters and pass, while a
					// total of 12 or 17 characters shows the toast and returns without saving.
					String num_save = num_one_save+num_two_save+num_three_save+num_four_save;
					
					 if(num_save.length()> 16 || num_save.length()<13){
						 Toast.makeText(ExpressBooks.this, "13~16자리의 수를 입력 해주세요", Toast.LENGTH_SHORT).show();
						 return;
					 }
					 Save();
					 Toast.makeText(ExpressBooks.this, "저장되었습니다.", Toast.LENGTH_SHORT).show();
				}
				
	});
  
}
	// 저장
	public void Save(){

		try {
			// MODE_PRIVATE replaces any earlier content of the file, so only the latest card
			// number is kept.
			FileOutputStream outFs = openFileOutput("card_num.txt", MODE_PRIVATE);
				outFs.flush();

			byte[] fnum_one = num_one_save.getBytes();
			byte[] fnum_two = num_two_save.getBytes();
			byte[] fnum_three = num_three_save.getBytes();
			byte[] fnum_four = num_four_save.getBytes();
			
			// The slash is the delimiter Load splits on, written once between each pair of parts
			// and never at the end.
			byte[] separator = "/".getBytes();
			
			outFs.write(fnum_one);
			outFs.write(separator);
			outFs.write(fnum_two);
			outFs.write(separator);
			outFs.write(fnum_three);
			outFs.write(separator);
			outFs.write(fnum_four);
		
			outFs.close();
			Toast.makeText(this, "파일 저장 성공", Toast.LENGTH_SHORT).show();
			
		} catch (IOException e) {
			// Failures are only logged, because Save returns nothing its caller could check.
			Log.e("리소스 로딩 실패:", e.getMessage());
		}
	}
	
//자동으로 포커스 이동		
private TextWatcher et_one_save = new TextWatcher() { 
	public void  beforeTextChanged(CharSequence s, int start, int count, int after) { }       
	public void  onTextChanged(CharSequence s, int start, int before, int count) { }       
	// Runs after each edit of the first field, and when that field holds exactly four characters
	// it moves focus to the second field.
	public void  afterTextChanged(Editable s) { 
	String str =express_book_card_num_input_one_save.getText().toString(); //입력값 
	if(str.length()==4) //입력수 지정 
	express_book_card_num_input_two_save.requestFocus(); // 포커스 이동 
	}   
};

private TextWatcher et_two_save = new TextWatcher() { 
	public void  beforeTextChanged(CharSequence s, int start, int count, int after) { }       
	public void  onTextChanged(CharSequence s, int start, int before, int count) { }       
	// Same rule for the second field: at exactly four characters, focus moves to the third field.
	public void  afterTextChanged(Editable s) { 
	String str =express_book_card_num_input_two_save.getText().toString(); //입력값 
	if(str.length()==4) //입력수 지정 
	express_book_card_num_input_three_save.requestFocus(); // 포커스 이동 
	}   
};

private TextWatcher et_three_save = new TextWatcher() { 
	public void  beforeTextChanged(CharSequence s, int start, int count, int after) { }       
	public void  onTextChanged(CharSequence s, int start, int before, int count) { }       
	// Same rule for the third field: at exactly four characters, focus moves to the fourth field.
	public void  afterTextChanged(Editable s) { 
	String str =express_book_card_num_input_three_save.getText().toString(); //입력값 
	if(str.length()==4 ) //입력수 지정 
	express_book_card_num_input_four_save.requestFocus(); // 포커스 이동 
	}   
};

	/**
	 * Reads card_num.txt back into the four fields and returns true. It returns false when opening
	 * or reading throws an IOException, which includes the case where nothing has been saved yet
	 * and the file does not exist.
	 */
	public boolean Load(){

		boolean isLoad=true;
		String outputdata = "";

		try {
			FileInputStream inFs = this.openFileInput("card_num.txt");

			// The buffer is sized from available() and filled with a single read. It is then
			// decoded with the default charset, which matches the getBytes calls in Save.
			byte[] txt = new byte[inFs.available()];
			inFs.read(txt);
			outputdata = new String(txt);
			
			// Splitting "1234/5678/9012/3456" on "/" gives four parts, one per field, in the order
			// Save wrote them.
			String num[] = outputdata.split("/");
			
			express_book_card_num_input_one_save.setText(num[0]);
			express_book_card_num_input_two_save.setText(num[1]);
			express_book_card_num_input_three_save.setText(num[2]);
			express_book_card_num_input_four_save.setText(num[3]);

		} catch (IOException e) {
			isLoad=false;
			Log.e("파일 읽어오기 실패:", e.getMessage());
		}
		return isLoad;
	}
}
