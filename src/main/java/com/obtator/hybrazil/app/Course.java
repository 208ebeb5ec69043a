/*
 * Builds a fixed list of courses grouped under headings and shows it through CourseAdapter in a
 * ListView. Each entry has a title, a second string and a type: 0 for a heading, 1 for a
 * subheading and 2 for a course. Headings carry the markers "TITLE" or "SUBTITLE" in place of an
 * address. A tap on a type 2 row starts JsonPostWp with that row's address and the type "page",
 * while taps on heading rows do nothing. The list is filled in onCreate, so it exists before
 * onCreateView hands it to the adapter and is reused when the view is rebuilt.
 */
package com.obtator.hybrazil.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class Course extends Fragment {

    /**
     * Set in onAttach by casting the host activity, so the host must be a MainActivity or the cast
     * throws; cleared in onDetach.
     */
    private MainActivity listener;
    /**
     * The insertion order is the display order, because the adapter reads this list by position.
     */
    private List<CourseAux> courses;

	public static Course newInstance() {
		return new Course();
	}    

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	    
		
	    // A fresh list is built each time the fragment is created, so the entries below are never
	    // added twice to one list.
	    courses = new ArrayList<CourseAux>();

	    // A type 0 row is drawn as a section heading and is ignored on tap.
	    courses.add(new CourseAux("Aprenda a mergulhar", "TITLE", 0));
	    // A type 1 row is drawn as an indented subheading inside the current section.
	    courses.add(new CourseAux("Sem certificação", "SUBTITLE", 1));
	    // A type 2 row is a tappable course whose second field is the page address opened on tap.
	    courses.add(new CourseAux("Discover Scuba Diving", "http://www.divecenter.example/discover-scuba-diving", 2));
	    courses.add(new CourseAux("Bubblemakers", "http://www.divecenter.example/bubblemakers", 2));
	    courses.add(new CourseAux("Padi Seal Team", "http://www.divecenter.example/padi-seal-team", 2));
	    courses.add(new CourseAux("Padi Skin Diver", "http://www.divecenter.example/padi-skin-diver", 2));
	    courses.add(new CourseAux("Com certificação", "SUBTITLE", 1));
	    courses.add(new CourseAux("Open Water Diver", "http://www.divecenter.example/open-water-diver", 2));	    
	    courses.add(new CourseAux("Scuba Diver", "http://www.divecenter.example/scuba-diver", 2));
	    courses.add(new CourseAux("Melhore suas habilidades", "TITLE", 0));

	    courses.add(new CourseAux("PADI Scuba Review", "http://www.divecenter.example/padi-scuba-review", 2));
	    courses.add(new CourseAux("Adventures in Diving – Mergulhos de aventura PADI", "http://www.divecenter.example/aventures-in-diving-mergulhos-de-aventura-padi", 2));
	    courses.add(new CourseAux("Advanced Open Water Diver", "http://www.divecenter.example/advanced-open-water-diver", 2));
	    courses.add(new CourseAux("Rescue Diver", "http://www.divecenter.example/rescue-diver", 2));
	    courses.add(new CourseAux("Master Scuba Diver", "http://www.divecenter.example/master-scuba-diver", 2));
	    courses.add(new CourseAux("Primeiros Socorros – EFR", "http://www.divecenter.example/primeiros-socorros-efr", 2));
	    courses.add(new CourseAux("Discover Local Diving", "http://www.divecenter.example/discover-local-diving", 2));
	    // Headings and subheadings only group the rows visually; nothing links a course to its
	    // heading except the list order.
	    courses.add(new CourseAux("Especialidades PADI", "TITLE", 0));
	    courses.add(new CourseAux("Mergulho em Altitude", "http://www.divecenter.example/mergulho-em-altitude", 2));
	    courses.add(new CourseAux("Mergulhador Embarcado", "http://www.divecenter.example/mergulhador-embarcado", 2));	    
	    courses.add(new CourseAux("Mergulhador Profundo", "http://www.divecenter.example/mergulhador-profundo", 2));	    
	    courses.add(new CourseAux("Fotógrafo Digital Subaquático", "http://www.divecenter.example/fotografo-digital-subaquatico", 2));
	    courses.add(new CourseAux("Mergulhador com Veículo de Propulsão", "http://www.divecenter.example/mergulhador-com-veiculo-de-propulsao", 2));
	    courses.add(new CourseAux("Mergulhador em Correnteza", "http://www.divecenter.example/mergulhador-em-correnteza", 2));
	    courses.add(new CourseAux("Mergulhador de Roupa Seca", "http://www.divecenter.example/mergulhador-de-roupa-seca", 2));
	    courses.add(new CourseAux("Mergulhador com Ar Enriquecido", "http://www.divecenter.example/mergulhador-com-ar-enriquecido", 2));
	    courses.add(new CourseAux("Especialista em Equipamentos", "http://www.divecenter.example/especialista-em-equipamentos", 2));
	    courses.add(new CourseAux("Mergulhador de Multiníveis", "http://www.divecenter.example/mergulho-em-multinivel", 2));
	    courses.add(new CourseAux("Mergulhador Noturno", "http://www.divecenter.example/mergulhador-noturno", 2));
	    courses.add(new CourseAux("Controle de Flutuabilidade", "http://www.divecenter.example/controle-de-flutuabilidade", 2));
	    courses.add(new CourseAux("Projeto Aware", "http://www.divecenter.example/projeto-aware", 2));
	    courses.add(new CourseAux("Naturalista Subaquático", "http://www.divecenter.example/naturalista-subaquatico", 2));
	    courses.add(new CourseAux("Navegador Subaquático", "http://www.divecenter.example/navegacao-subaquatica", 2));
	    courses.add(new CourseAux("Mergulhador em Naufrágios", "http://www.divecenter.example/mergulhador-em-naufragios", 2));
	    
	    courses.add(new CourseAux("Cursos Profissionalizantes", "TITLE", 0));
	    courses.add(new CourseAux("Torne-se um Padi Pro", "SUBTITLE", 1));
	    courses.add(new CourseAux("Divemaster Instructor", "http://www.divecenter.example/divemaster-instructor", 2));
	    courses.add(new CourseAux("Assistant Instructor", "http://www.divecenter.example/assistant-instructor", 2));
	    courses.add(new CourseAux("Ensine a Mergulhar", "SUBTITLE", 1));
	    courses.add(new CourseAux("Open Water Scuba Instructor", "http://www.divecenter.example/open-water-scuba-instructor", 2));
	    courses.add(new CourseAux("Specialty Instructor", "http://www.divecenter.example/specialty-instructor", 2));
	    courses.add(new CourseAux("Master Scuba Dive Training", "http://www.divecenter.example/master-scuba-dive-training", 2));	    
	    courses.add(new CourseAux("Seja um Instrutor Profissional", "SUBTITLE", 1));
	    courses.add(new CourseAux("IDC Staff Instructor", "http://www.divecenter.example/idc-staff-instructor", 2));
	    courses.add(new CourseAux("Course Director", "http://www.divecenter.example/course-director", 2));
	    courses.add(new CourseAux("Ensine Cpr e First Aid", "SUBTITLE", 1));
	    courses.add(new CourseAux("Emergency First Response Instructor", "http://www.divecenter.example/efri-emergency-first-response-instrutor", 2));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast at attach time makes a wrong host activity fail at once instead of at first
		// use.
		this.listener = (MainActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	    this.listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course, container, false);		
		final ListView listViewCourses = (ListView)view.findViewById(R.id.listViewCourse);
		
        // The adapter keeps a reference to this same list object rather than a copy.
        final CourseAdapter courseAdapter = new CourseAdapter(getActivity(), courses);
        listViewCourses.setAdapter(courseAdapter);
        listViewCourses.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position maps straight to the list index, because the adapter's getItem
				// reads itemList.get(position) and no header rows are added.
				final CourseAux course = (CourseAux)listViewCourses.getAdapter().getItem(position);
				
				// Only course rows open a page; heading and subheading rows have no address to
				// open.
				if(course.getType() == 2)
				{
					Intent intent = new Intent(Course.this.getActivity().getBaseContext(), JsonPostWp.class);
			        // The row's address and the fixed type "page" go to the started activity as
			        // extras under the keys "url" and "type".
			        intent.putExtra("url", course.getUrl());
			        intent.putExtra("type", "page");
			        startActivity(intent);					
				}						
			}
		});
        
		return view;
	}
	
}
